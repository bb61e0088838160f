package bau.protocol.v2ray;

public final class R {
    private R() {
    }
}

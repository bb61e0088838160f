/*
 * Shows the server list from ServersUtils.SERVERS in a RecyclerView with a live title search, and
 * lets the user pick a server. filterServers rebuilds shownServers, a list of indexes into
 * SERVERS. The inner adapter binds rows through those indexes and marks the row whose
 * vpn_server_id matches ServersUtils.SELECTED_SERVER. A click selects the server, notifies the
 * static ChangeServerListener and returns to the previous fragment. While a tunnel is not
 * disconnected, those steps go through ChangeServerDialog instead. The host activity must
 * implement ChangeFragmentListener, and picks rely on setChangeServerListener having been called.
 */
package com.lanlatia.app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlatia.app.R;
import com.lanlatia.app.api.network.HttpRequestWrapper;
import com.lanlatia.app.api.network.NetworkUtils;
import com.lanlatia.app.dialogs.ChangeServerDialog;
import com.lanlatia.app.interfaces.ChangeFragmentListener;
import com.lanlatia.app.utils.ServersUtils;
import com.lanlatia.lib.v2ray.V2rayController;
import com.lanlatia.lib.v2ray.utils.AppConfigs;

import org.json.JSONObject;

import java.util.ArrayList;

public class ServersFragment extends Fragment {

    public interface ChangeServerListener {
        void OnChangeServer();
    }

    /**
     * Static, so it outlives fragment instances; the last listener set receives every change.
     */
    private static ChangeServerListener changeServerListener;

    // indexes in ServersUtils.SERVERS of the rows on screen
    private final ArrayList<Integer> shownServers = new ArrayList<>();
    /**
     * Created with the fragment and kept across view recreation; it reads shownServers on each
     * bind.
     */
    private final ServersAdapter serversAdapter = new ServersAdapter();
    private EditText etSearch;

    public static void setChangeServerListener(ChangeServerListener listener) {
        changeServerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View serversFragmentView = inflater.inflate(R.layout.fragment_servers, container, false);

        // requireActivity is cast here, so the host activity must implement
        // ChangeFragmentListener.
        serversFragmentView.findViewById(R.id.servers_iv_back).setOnClickListener(v ->
                ((ChangeFragmentListener) requireActivity()).backFragment());

        etSearch = serversFragmentView.findViewById(R.id.servers_et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters on every edit; an empty box matches every title, since any string
                // contains the empty string.
                filterServers();
            }
        });
        // The search icon runs the same filter again, so it shows nothing that typing has not
        // already shown.
        serversFragmentView.findViewById(R.id.servers_iv_search).setOnClickListener(v -> filterServers());

        RecyclerView recyclerView = serversFragmentView.findViewById(R.id.server_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(serversAdapter);
        // Runs once on creation so the list is filled before any text is typed; etSearch must
        // already be set, as filterServers reads it.
        filterServers();
        return serversFragmentView;
    }

    // Shows the servers whose title contains the search text, ignoring case.
    @SuppressLint("NotifyDataSetChanged")
    private void filterServers() {
        // Lowercased the same way as the titles below, so e.g. "GER" matches a title "Germany 1".
        String search = etSearch.getText().toString().toLowerCase();
        shownServers.clear();
        // Walks every server on each call; indexes rather than objects are stored so a click can
        // pass them to selectServer.
        for (int i = 0; i < ServersUtils.SERVERS.length(); i++) {
            if (ServersUtils.SERVERS.optJSONObject(i).optString("vpn_server_en_title").toLowerCase().contains(search)) {
                shownServers.add(i);
            }
        }
        serversAdapter.notifyDataSetChanged();
    }

    private void onServerClick(int index) {
        // Wrapped in a Runnable so the same steps can run at once or be handed to
        // ChangeServerDialog.
        Runnable pick = () -> {
            try {
                // Selection happens first; if the listener or navigation then throws, the server
                // stays selected and only the toast appears.
                ServersUtils.selectServer(index);
                changeServerListener.OnChangeServer();
                ((ChangeFragmentListener) requireActivity()).backFragment();
            } catch (Exception e) {
                NetworkUtils.showToastError(requireActivity(), "Can`t select this server.", e.toString());
            }
        };
        // A running tunnel is only left after the user agrees.
        if (V2rayController.getConnectionState() != AppConfigs.V2RAY_STATES.V2RAY_DISCONNECTED) {
            new ChangeServerDialog(requireActivity(), pick);
        } else {
            pick.run();
        }
    }

    private static class ServerHolder extends RecyclerView.ViewHolder {
        final View serverHolder;
        final ImageView serverImage;
        final TextView serverName;

        ServerHolder(View itemView) {
            super(itemView);
            serverHolder = itemView.findViewById(R.id.is_server_holder);
            serverImage = itemView.findViewById(R.id.is_server_image);
            serverName = itemView.findViewById(R.id.is_server_name);
        }
    }

    private class ServersAdapter extends RecyclerView.Adapter<ServerHolder> {
        @NonNull
        @Override
        public ServerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ServerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ServerHolder holder, int position) {
            // position counts rows in the filtered list; index is that server's place in SERVERS.
            int index = shownServers.get(position);
            JSONObject server = ServersUtils.SERVERS.optJSONObject(index);
            holder.serverName.setText(server.optString("vpn_server_en_title"));
            // The default icon is set first, so a reused row does not keep the previous server's
            // flag when the new download fails.
            holder.serverImage.setImageResource(R.drawable.ic_icon);
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), server.optString("vpn_server_flag"), holder.serverImage);
            // Rows are reused, so the normal background is set back too.
            boolean isSelected = server.optString("vpn_server_id").equals(ServersUtils.SELECTED_SERVER.optString("vpn_server_id"));
            holder.serverHolder.setBackgroundResource(isSelected ? R.drawable.bg_item_server_selected : R.drawable.bg_item_server);
            // Captures the SERVERS index, so the click selects that server whatever row position
            // it is shown at.
            holder.serverHolder.setOnClickListener(v -> onServerClick(index));
        }

        @Override
        public int getItemCount() {
            return shownServers.size();
        }
    }
}

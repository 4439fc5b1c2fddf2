/*
 * Fragment that inflates the download tab layout and holds its ListView, with a factory that
 * stores a string argument under "msg".
 */
package in.prirero.messenger.ui.download;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import in.prirero.messenger.R;

public class FRAGShowDownloadSuccess extends Fragment {
    ListView ls;
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_download, container, false);
        ls = view.findViewById(R.id.ListView);
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // Detaching the adapter and dropping the reference lets the list and its rows be
            // collected once the view is destroyed.
            if (ls != null){
                ls.setAdapter(null);
                ls = null;
            }
        } catch (Exception err){}
        super.onDestroyView();
    }

    /**
     * Creates the fragment with cid passed as the "msg" argument.
     */
    public static FRAGShowDownloadSuccess newInstance(String cid) {
        FRAGShowDownloadSuccess fragFirst = new FRAGShowDownloadSuccess();
        Bundle args = new Bundle();
        args.putString("msg", cid);
        fragFirst.setArguments(args);
        return fragFirst;
    }
}

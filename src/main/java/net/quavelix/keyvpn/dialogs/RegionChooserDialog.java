/*
 * Lets the user pick a region. The list starts with one best-server entry, and the backend's
 * countries are appended when the countries call succeeds. A pick records its code in
 * AppConstants.selectedRegion and passes the CountryInfo to the hosting activity's
 * RegionChooserListener before dismissing. A successful fetch also refills
 * AppConstants.randomCityCodes and sets regionsReady.
 */
package net.quavelix.keyvpn.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.valtavo.client.ApiException;
import com.valtavo.client.Callback;
import com.valtavo.client.response.CountriesResponse;
import com.valtavo.client.response.CountryInfo;

import java.util.ArrayList;
import java.util.List;

import net.quavelix.keyvpn.GeApp;
import net.quavelix.keyvpn.R;
import net.quavelix.keyvpn.adapter.RegionListAdapter;
import net.quavelix.keyvpn.utils.AppConstants;

/**
 * Lists the best server and the backend's countries, and hands the chosen one to the activity
 */
public class RegionChooserDialog extends AppCompatDialogFragment {

    public static final String TAG = "RegionChooserDialog";

    public interface RegionChooserListener {
        void onCountrySelected(CountryInfo country);
    }

    /**
     * Taken from the activity in onAttach and called on every pick without a check, so the
     * activity must implement the interface.
     */
    private RegionChooserListener listener;

    public static RegionChooserDialog newInstance() {
        return new RegionChooserDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RegionChooserListener) {
            listener = (RegionChooserListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_region_chooser, container, false);
        final List<CountryInfo> regions = new ArrayList<>();
        // Empty code, which VpnApi takes as the best server; it stays first because fetched
        // countries are appended after it.
        regions.add(new CountryInfo("", 0));
        final RegionListAdapter adapter = new RegionListAdapter(getContext(), regions);
        ListView list = view.findViewById(R.id.region_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            CountryInfo country = regions.get(position);
            AppConstants.selectedRegion = country.getCountry();
            listener.onCountrySelected(country);
            dismiss();
        });

        ((GeApp) getActivity().getApplication()).getProfile().countries(new Callback<CountriesResponse>() {
            // With the shown VpnApi this runs before countries returns, so the list is filled
            // before the view is returned.
            @Override
            public void onSuccess(CountriesResponse response) {
                // Cleared first so that opening the dialog again does not duplicate codes.
                AppConstants.randomCityCodes.clear();
                for (CountryInfo country : response.getCountries()) {
                    AppConstants.randomCityCodes.add(country.getCountry());
                }
                AppConstants.regionsReady = true;
                adapter.addAll(response.getCountries());
            }

            // Errors are dropped: the list keeps only the best-server entry, and regionsReady is
            // left as it was.
            @Override
            public void onFailure(ApiException e) {
            }
        });
        return view;
    }
}

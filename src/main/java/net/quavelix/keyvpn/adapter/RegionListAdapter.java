/*
 * Turns country entries into rows of the region chooser, each with a flag and a display name
 * looked up by the entry's country code in a static table filled once when the class loads. The
 * table is public and shared, so other code can read the same name and flag for a code. A code
 * missing from the table shows as the raw code with no flag.
 */
package net.quavelix.keyvpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.client.response.CountryInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quavelix.keyvpn.R;
import net.quavelix.keyvpn.model.HostPort;

/**
 * The regions of the region chooser: a flag and a name each
 */
public class RegionListAdapter extends ArrayAdapter<CountryInfo> {

    // region code -> name and flag; the empty code is the best server
    public static final Map<String, HostPort> regionMap = new HashMap<>();

    static {
        regionMap.put("", new HostPort("Best", R.drawable.ic_flags_optimal));
        regionMap.put("us", new HostPort("United States", R.drawable.ic_flag_us));
        regionMap.put("de", new HostPort("Germany", R.drawable.ic_flag_de));
        regionMap.put("nl", new HostPort("Netherlands", R.drawable.ic_flag_nl));
        regionMap.put("jp", new HostPort("Japan", R.drawable.ic_flag_jp));
    }

    public RegionListAdapter(Context context, List<CountryInfo> regions) {
        // Resource id 0 is passed because getView below inflates its own row layout, so
        // ArrayAdapter's default view creation is never used.
        super(context, 0, regions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list hands one back; inflating with attachToRoot false
        // leaves attaching the row to the ListView.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_region, parent, false);
        String code = getItem(position).getCountry();
        // A null lookup means the code has no entry, so the lines below fall back to the code
        // itself and to resource 0, which clears any flag a recycled row still shows.
        HostPort hostPort = regionMap.get(code);
        ((TextView) view.findViewById(R.id.region_name)).setText(hostPort != null ? hostPort.getName() : code);
        ((ImageView) view.findViewById(R.id.region_flag)).setImageResource(hostPort != null ? hostPort.getFlagRes() : 0);
        return view;
    }
}

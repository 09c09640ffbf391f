/*
 * Supplies rows for a wheel picker: each row inflates a country layout, shows the image resource
 * stored at the row's index and, when names were given, the name at the same index. The flags
 * array sets the row count, so any names array must have at least that many entries.
 */
package evvavik.com.wheel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.dev.R;

/**
 * COUNTRY ADAPTER
 */
public class ProductAdapter extends AbstractWheelTextAdapter {
    
    // Flag icons
    private int flags[];
    
    // Countries names
    private String countries[] = null;

    /**
     * Constructor
     */
    public ProductAdapter(Context context) {
        super(context, R.layout.country_layout, 0);
    }
    
    /**
     * Constructor
     */
    public ProductAdapter(Context context, int flags[]) {
        super(context, R.layout.country_layout, 0);
        this.flags = flags;
    }

    /**
     * Constructor
     */
    public ProductAdapter(Context context, int flags[], String countries[]) {
        super(context, R.layout.country_layout_1, 0);
        this.countries = countries;
        this.flags = flags;
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);

        ImageView img = (ImageView) view.findViewById(R.id.flag);
        img.setImageResource(flags[index]);
        
        if (countries != null){
            TextView country = (TextView) view.findViewById(R.id.textViewCountry);
            country.setText(countries[index]);
        }

        return view;
    }

    @Override
    public int getItemsCount() {
        return flags.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        // Reads countries, which is null unless the three-argument constructor was used.
        return countries[index];
    }
}

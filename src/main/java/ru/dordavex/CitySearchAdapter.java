/*
 * List adapter that draws one row per city JsonObject, using one layout and reusing recycled rows.
 * A row shows the error text when the object has "error". Otherwise it shows the name, the
 * optional geocoderPrefix and a logo loaded by Ion from logoMobile. The constructor keeps the
 * caller's list reference, and the adapter reads from that list.
 */
package ru.dordavex;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class CitySearchAdapter extends BaseAdapter {

	private ArrayList<JsonObject> citiesItems;
	private Context context;
	private LayoutInflater mInflater;
	Intent intentOut = null;
	
	public CitySearchAdapter(Context context, ArrayList<JsonObject> citiesItems) {
	    
		this.context=context;
	    this.citiesItems = citiesItems;
	    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }	  

	  @Override
	  public int getViewTypeCount() {
	    // With a single view type, any recycled row can be handed back for any position.
	    return 1;
	  }

	  @Override
	  public int getItemViewType(int position) {
	      return 0;
	  }

	  @Override
	  public int getCount() {
	    return citiesItems.size();
	  }

	  @Override
	  public Object getItem(int position) {

	    return  citiesItems.get(position);
	  }

	  @Override
	  public long getItemId(int position) {
	    // The row id is just its position, so ids are not stable if the list changes.
	    return position;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	      View v = convertView;
	      	      
	      if (v == null) {
	          // Inflates only when nothing was recycled; otherwise the old row is rebound below.
	          v = mInflater.inflate(R.layout.city_selector_list_item, null);
	      }      
	      
	      if(position < citiesItems.size())
	      {
	    	  JsonObject city = citiesItems.get(position).getAsJsonObject();
	    	  
	    	  // Shown only when "candidate" is present and equals 1; otherwise GONE, which also
	    	  // resets a recycled row.
	    	  v.findViewById(R.id.cityCandidate).setVisibility(city.has("candidate") && city.get("candidate").getAsInt() == 1 ? View.VISIBLE:View.GONE);
	    	  
	    	  // Both branches set the name, the region and the icon visibility, because a recycled
	    	  // row may still show another city's data.
	    	  if(city.has("error")) {
				((TextView) v.findViewById(R.id.cityName)).setText(city.get("error").getAsString());
				((TextView) v.findViewById(R.id.cityRegion)).setText("");
				v.findViewById(R.id.cityIco).setVisibility(View.GONE);
			}
	    	  else
	    	  {
				  ((TextView) v.findViewById(R.id.cityName)).setText(city.get("name").getAsString());
				  ((TextView) v.findViewById(R.id.cityRegion)).setText(city.has("geocoderPrefix") && !city.get("geocoderPrefix").isJsonNull() ? city.get("geocoderPrefix").getAsString() : "");
				  // Made visible again since a recycled error row left the icon GONE.
				  v.findViewById(R.id.cityIco).setVisibility(View.VISIBLE);

				  // the launcher icon stands in while the city logo loads or if it fails
				  Drawable d = context.getDrawable(R.mipmap.ic_launcher);

	    		  ((ImageView)v.findViewById(R.id.cityIco)).setImageDrawable(d);
					// Non-error objects must contain "name" and "logoMobile". The launcher
					// drawable is both the placeholder and the error image.
					Ion.with((ImageView)v.findViewById(R.id.cityIco)).placeholder(d).error(d).load(city.get("logoMobile").getAsString());

	    	  }
	      }
	      
		  
	      return v;
	  }   

}

/*
 * Array adapter that builds list rows from Item objects. Each row is inflated from the layout id
 * given to the constructor, or reused when Android passes a recycled view. The row is filled with
 * the item's name, data and date, plus an icon looked up by name in the package's drawables.
 */
package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<Item> {

	private Context context;
	private int id;
	/**
	 * This is the same list handed to the superclass, so getItem and getView read it directly.
	 */
	private List<Item>items;

	
	public FileArrayAdapter(Context context, int textViewResourceId, List<Item> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		id = textViewResourceId;
		items = objects;
	}
	
	@Override
	public Item getItem(int i) { 
		return items.get(i);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		// A recycled row is reused, and a new row is inflated only when none is offered.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
        }
		
		final Item o = items.get(position);
		if (o != null) {
			TextView t1=(TextView) v.findViewById(R.id.TextView01);
			TextView t2=(TextView) v.findViewById(R.id.TextView02);
			TextView t3=(TextView) v.findViewById(R.id.TextViewDate);
			ImageView icono = (ImageView) v.findViewById(R.id.fd_Icon1);
			
			String uri = "drawable/"+ o.getImage();
			// The image name is resolved to a resource id at runtime, so it must match a drawable
			// in this package.
			int imageResource = context.getResources().getIdentifier(uri, null, context.getPackageName());
			Drawable image = context.getResources().getDrawable(imageResource);
			icono.setImageDrawable(image); 

			// Each text view is optional in the row layout and is filled only if present.
			if(t1!=null)
				t1.setText(o.getName());
            if(t2!=null)
            	t2.setText(o.getData());
            if(t3!=null)
            	t3.setText(o.getDate());
            
		}
		return v;
	}

}

/*
 * Shows point-of-interest type icons in a Spinner, with no text. The constructor decodes one
 * Bitmap per TipoPdi into listapng, in the same order as datos. Both getView and getDropDownView
 * then look up the bitmap by position, so the two lists must stay aligned. Items added to datos
 * after construction get no bitmap.
 */
package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdaptadorTipoPdi extends ArrayAdapter<TipoPdi> {

	private Context context;
    List<TipoPdi> datos = null;
	/**
	 * Parallel to datos: index i holds the decoded icon of item i. BitmapFactory returns null when
	 * decoding fails, and that null is still added, which keeps the indexes aligned.
	 */
	List<Bitmap> listapng = new ArrayList<Bitmap>();
	/**
	 * Scratch variable for the constructor loop, left holding the last decoded bitmap.
	 */
	Bitmap bmImg = null;

    private class VistasFila {
        private ImageView icono;
        private TextView textView;
        
        public ImageView getIcono() {
            return icono;
        }
        public void setIcono(ImageView icono) {
            this.icono = icono;
        }
        public TextView getTextView() {
            return textView;
        }
        public void setTextView(TextView textView) {
            this.textView = textView;
        }

    }
    
    public AdaptadorTipoPdi(Context context, List<TipoPdi> objects) {

    
        super(context, R.layout.spinner_selected_item, objects);
        this.context = context;
        this.datos = objects;
        // Icons come from resources when an id is given, otherwise from the file named by getNombre()
	    for(int i = 0; i < datos.size() ; i++)
	    {
	    	// A positive value is a drawable resource id. Zero or a negative value switches to
	    	// reading a file path from getNombre().
	    	if(datos.get(i).getIcono()>0)
	    		bmImg = BitmapFactory.decodeResource(context.getResources(), datos.get(i).getIcono());
	    	else
	    		bmImg = BitmapFactory.decodeFile(datos.get(i).getNombre());

	    	
	    	listapng.add(bmImg);

	    }

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
    	if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_selected_item, null);
        }
	     
	     TextView texto = (TextView) convertView.findViewById(R.id.texto);
	     ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
	     // The text is cleared on every bind, so a recycled view shows only the icon.
	     texto.setText("");
	     // When a position has no decoded bitmap, a recycled view keeps whatever image it showed
	     // before.
	     if(position <listapng.size())
	     	icono.setImageBitmap(listapng.get(position));

		 
		return convertView;
    }
    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.spinner_list_item, parent, false);
        }

        if(convertView.getTag() == null){
            VistasFila holder = new VistasFila();
            holder.setIcono((ImageView)convertView.findViewById(R.id.icono));
            holder.setTextView((TextView)convertView.findViewById(R.id.texto));
            convertView.setTag(holder);
        }
        
        // Same guard as in getView, with the same effect on recycled rows.
        if(position <listapng.size())
        	((VistasFila)convertView.getTag()).getIcono().setImageBitmap(listapng.get(position));

        ((VistasFila)convertView.getTag()).getTextView().setText("");

        return convertView;
    }

}

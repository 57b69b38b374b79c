/*
 * Supplies sport rows to a Spinner. getView fills the closed spinner view, built from
 * spinner_selected_item, with a sport's name and icon. getDropDownView fills the spinner_list_item
 * rows and caches their two child views in a VistasFila tag. Both methods read by position from
 * datos, which is the same list handed to the ArrayAdapter superclass.
 */
package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AdaptadorTipoDeporte extends ArrayAdapter<TipoDeporte> {

	/**
	 * Held so both view methods can fetch the layout inflater service.
	 */
	private Context context;
	
	 /**
	  * Same list reference passed to super, so adapter positions index straight into it.
	  */
	 List<TipoDeporte> datos = null;


		

	 /**
	  * Row holder stored as the view tag. Only the drop-down path uses it, to skip findViewById on
	  * recycled rows.
	  */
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
	    public AdaptadorTipoDeporte(Context context, List<TipoDeporte> objects) {

	        // Both view methods are overridden, so rows are inflated below rather than from the
	        // resource handed to the superclass.
	        super(context, R.layout.spinner_selected_item, objects);
	        this.context = context;
	        this.datos = objects;

	    }
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	      
	    	if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflated with a null parent, so the XML root's layout params are not applied to
	            // the closed spinner view.
	            convertView = inflater.inflate(R.layout.spinner_selected_item, null);
	        }
		     
		     TextView texto = (TextView) convertView.findViewById(R.id.texto);
		     ImageView icono = (ImageView) convertView.findViewById(R.id.icono);
		     texto.setText(datos.get(position).getNombre());
		     // The closed view sets the icon as a background, while drop-down rows set it as the
		     // image source.
		     icono.setBackgroundResource(datos.get(position).getIcono());
		       
		     

			return convertView;
	    }
	    @Override
	    public View getDropDownView(int position, View convertView,ViewGroup parent) {

	        if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Inflated against the parent without attaching, so the row keeps the layout
	            // params from its XML.
	            convertView = inflater.inflate(R.layout.spinner_list_item, parent, false);
	        }

	        // A recycled row already carries its holder, so only freshly inflated rows get one.
	        if(convertView.getTag() == null){
	            VistasFila holder = new VistasFila();
	            holder.setIcono((ImageView)convertView.findViewById(R.id.icono));
	            holder.setTextView((TextView)convertView.findViewById(R.id.texto));
	            convertView.setTag(holder);
	        }
	        
	        TipoDeporte item = datos.get(position);
	        ((VistasFila)convertView.getTag()).getIcono().setImageResource(item.getIcono());
	        ((VistasFila)convertView.getTag()).getTextView().setText(item.getNombre());

	        return convertView;
	    }

	}

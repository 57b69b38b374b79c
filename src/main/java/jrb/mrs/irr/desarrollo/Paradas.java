/*
 * Shows a text summary of recorded trip segments from the route database. onCreate opens Db_route,
 * lists the rows of query 19 and a separator line when the "nomruta" extra is non-empty, then
 * always lists the rows of query 17, and puts the result in editText1. The database stays open
 * until the back key closes it.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;

import java.util.ArrayList;

public class Paradas extends Activity {
	Integer posi=0;
	String vnombreruta="";
	Db_route bd  =new Db_route (this);
	ArrayList<String> listaparadas = new ArrayList<String>();
	@Override 
	   public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.incidencia);
		
		// The launching Intent must carry extras with "nomruta"; an empty value skips the first
		// listing.
		vnombreruta=this.getIntent().getExtras().getString("nomruta");
		EditText t1=(EditText) findViewById(R.id.editText1) ;  
		String contenido="";
		try{bd.abrir();}catch(Exception e){e.printStackTrace();}
		Cursor c=null;
		
		if(vnombreruta.compareTo("")!=0) {
			c=bd.Select(bd.GetSql(19));
			c.moveToFirst();
			if (!c.isAfterLast()) {
				c.moveToFirst();
				posi=1;
				while(!c.isAfterLast()){
					// Column 0 is not shown; columns 1 to 5 become start, end, time, average speed
					// and kilometres, one numbered line per row.
					contenido=contenido+posi.toString()+"- Hora Inicio:" +c.getString(1)
							+" .. Hora fin:" +c.getString(2)
							+" .. Tiempo:" +c.getString(3)
							+" .. Velocidad media: " +c.getString(4)
							+" .. KM realizados: " +c.getString(5)+"\n";
					posi++;
					c.moveToNext();
				}
				contenido=contenido+"**********************\n";
			}
		}
		
		c=bd.Select(bd.GetSql(17));
		c.moveToFirst();
		if (!c.isAfterLast()) {
			c.moveToFirst();
			// Numbering restarts at 1, so the second list is counted on its own.
			posi=1;
			while (!c.isAfterLast()) {
				contenido=contenido+posi.toString()+"- Hora Inicio:" +c.getString(1)
						+" .. Hora fin:" +c.getString(2)
						+" .. Tiempo:" +c.getString(3)
						+" .. Velocidad media: " +c.getString(4)
						+" .. KM realizados: " +c.getString(5)+"\n";
				posi++;
				c.moveToNext();
			}
		}
		t1.setText(contenido);
	}
	@Override 
	public void onBackPressed() {
		// Closes the database opened in onCreate before the activity ends.
		bd.cerrar();
		finish();
	}
}

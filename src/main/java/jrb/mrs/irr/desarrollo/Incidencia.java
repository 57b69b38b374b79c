/*
 * Opens the route database, runs the query that GetSql gives for 10, and fills a text box with one
 * line per row made of columns 1, 2 and 3. A long press on the box empties the INCIDENCIAS table.
 * Back closes the database and finishes.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class Incidencia extends Activity {

	/**
	 * The helper is built with this activity as its context when the object is created, before
	 * onCreate runs.
	 */
	Db_route bd= new Db_route(this);

   @Override
   public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  //Le indicamos que cargue el layout incidencia.xml
	  setContentView(R.layout.incidencia);

	  EditText etincidencia=(EditText)this.findViewById(R.id.editText1);

	  Cursor cursor;
	   
			try{
		 			  bd.abrir(); 
		 			  cursor = bd.Select(bd.GetSql(10)); //Obtenemos todas los incidencias
		 			  
	              }catch(Exception e){
	            	  e.printStackTrace();
	            	  cursor = null;
	              }
		 			
	        cursor.moveToFirst();  
			String infoincidencia="";
			
			// An empty result leaves the text box empty.
			if(cursor.isAfterLast() == false){ 
				
				
				cursor.moveToFirst();  
					
				do//Recorremos todas las incidencias
				{
					// A row with "a", "b" and "c" in columns 1 to 3 adds "a...b...c" and a line
					// break.
					infoincidencia=infoincidencia  + cursor.getString(1)+ "..."+ cursor.getString(2) + "..."+ cursor.getString(3) + "\n" ;
					cursor.moveToNext();
				}while(cursor.isAfterLast() == false);
				
			}
			
			
			//poner info incidencias
			etincidencia.setText(infoincidencia);
			etincidencia.setOnLongClickListener(new View.OnLongClickListener() {

				
				@Override
				public boolean onLongClick(View v) {
				
					// The text already shown is not refreshed after the table is emptied.
					bd.vaciartabla("INCIDENCIAS");
					
					// Returning false leaves the long click unconsumed, so the view's own
					// long-click handling still runs.
					return false;		
				}
			});

      
   }
   
   @Override
   public void onBackPressed() {
	   bd.cerrar(); 
	   finish();
   }
}

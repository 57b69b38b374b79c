/*
 * Records microphone audio into a folder passed in by the launching intent, lists that folder's
 * files, and lets the user play, delete or pick one, returning the chosen path to the caller. The
 * list datos is shared by the folder loader, the row adapter and the record, play and delete
 * handlers, and posicionactual indexes into it. estadograbacion holds the state: 0 idle, 1
 * recording, 2 playing. The one button switches between grabar and detener. Tapping a row opens
 * Opcmultimedia, and onActivityResult then acts on the row stored in posicionactual. Pressing back
 * while idle returns the path under "NOMBRE", or "-1" when the folder is empty.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Grabadora extends Activity implements  MediaPlayer.OnCompletionListener,View.OnClickListener {
	
	/**
	 * Row adapter built over datos itself, so any change to datos needs only notifyDataSetChanged
	 * to show.
	 */
	AdaptadorSonidos adaptador;
	Utilidades util = new Utilidades();
	
	File path;
	MediaRecorder recorder;
	TextView  statusText;
	ImageButton  recordButton;
	ListView  lvlistasonidos;
	ImageView imvconec;
	
	String vDirectorioCarpeta;
	
	/**
	 * Full path of the last recorded or chosen file; grabar writes it and reproducir plays it.
	 */
	String NombreArchivo="";
	
	String vIDMax="";
	String solonombre="";
	/**
	 * Text state, "GRABANDO", "PARADO", "REPRODUCIENDO" or "", checked by reproducir before it
	 * stops the player.
	 */
	String estado="";
	
	/**
	 * A new player is made for each playback; it stays null until the first one.
	 */
	MediaPlayer player = null;
	Integer estadograbacion=0;
	/**
	 * Path received under "NOMBRE"; the row whose path equals it gets the marker in getView.
	 */
	String nomselec="";
	/**
	 * Stays -1 until getView draws the preselected row; onBackPressed returns that row's path.
	 */
	Integer posicionactualinicial=-1;
	
	ArrayList<InfoListaSonidos> datos= new ArrayList<InfoListaSonidos>();
	/**
	 * Row that the options result acts on; set by a tap, by Guardar and by getView.
	 */
	Integer posicionactual=0;

	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); //Quitamos el titulo de la aplicaion
		setContentView(R.layout.grabadora);
		
		// Must run before path is built, since path comes from vDirectorioCarpeta.
		CapturarBundle();
		
		statusText = (TextView) this.findViewById(R.id.textView1);
        recordButton = ((ImageButton) this.findViewById(R.id.button1));
        recordButton.setOnClickListener(this);
        lvlistasonidos = (ListView) this.findViewById(R.id.lvlistasonidos);
        path = new File (vDirectorioCarpeta);
        
        // Creates the folder so that listing it and writing a recording into it have a target.
        if(!path.exists()){
            path.mkdirs();
        }
        
        Connection_CargarSonidos_interno();
        adaptador= new AdaptadorSonidos(this);
        lvlistasonidos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A tap during recording stops it and saves it as a new row before the options
				// screen opens.
				if(estadograbacion==1){
					detener();
				}
				
				// Clears the status text and turns a playing state (2) back to idle.
				onCompletion(null);
				// Stored before opciones because onActivityResult reads posicionactual, not the
				// tapped position.
				posicionactual=position;
				opciones(position);
			}
        });
        
        lvlistasonidos.setAdapter(adaptador);
        registerForContextMenu(lvlistasonidos); 
	}


	/**
	 * The launching intent must carry both extras; a missing "NOMBRE" leaves nomselec null for the
	 * comparison in getView.
	 */
	private void CapturarBundle() {
		Bundle  pasamosdatos= getIntent().getExtras();
		vDirectorioCarpeta=pasamosdatos.getString("DIRECTORIOCARPETA");
		nomselec=pasamosdatos.getString("NOMBRE");
	}


	public void grabar(){
	     try {     
	          
	          // MediaRecorder needs this order: source, output format, encoder, output file,
	          // prepare, then start.
	          recorder = new MediaRecorder();
	          recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	          recorder.setOutputFormat(MediaRecorder.OutputFormat
	            .DEFAULT);
	          recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	            
	          // Name is "sonido_" plus today's date and the current time from Utilidades, in the
	          // folder held by path.
	          solonombre="sonido_"+util.getTodaysDate()+"_"+util.getCurrentTime()+".mp3";
	        
	          NombreArchivo=path + "/"+solonombre;
	          recorder.setOutputFile(NombreArchivo);
	          
	          try {
	            recorder.prepare();
	          } catch (IOException e) {
	           e.printStackTrace();
	          }
	          recorder.start();
	          // State 1 makes the next button tap call detener, and makes detener add the file to
	          // the list.
	          estadograbacion=1;
	          estado="GRABANDO";
           
	          statusText.setText(getString(R.string.grabando));
	          recordButton.setBackgroundResource(R.drawable.micro_d);
	           
	     } catch(Exception e){
	          e.printStackTrace();
	     } 
	}
	
	/**
	 * Stops and frees the recorder, then saves the recording as a row if one was in progress.
	 */
	public void detener(){
	      try{
	           if(null != recorder){
	                recorder.stop();
	                recorder.reset();
	                recorder.release();
	           }
	           
	            estado="PARADO";  
	            
	            if(estadograbacion==1){
	            	// Must run before estadograbacion is set to 0, because only state 1 triggers
	            	// the save.
	            	Guardar();
	            }
	            
	            estadograbacion=0;
	           
	            recordButton.setBackgroundResource(R.drawable.micro);
	            statusText.setText("");
	           
	      } catch(Exception e){
	          e.printStackTrace();
	      } 
	}
	
	private void Guardar() {
		try{
			
			int vi=0;
			
			// The loop stops before the last existing row: with 3 rows, vi takes only 0 and 1.
			for(vi=0;vi<datos.size()-1;vi++){
				InfoListaSonidos info=datos.get(vi);
				info.setselec(false);
			}
			
			datos.add(new InfoListaSonidos(NombreArchivo, solonombre, true));
			// The new row is the last one; with 4 rows after the add, posicionactual becomes 3.
			posicionactual=datos.size()-1;

			adaptador.notifyDataSetChanged();
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops any playback in progress, frees the old player, and plays NombreArchivo with a new one
	 * that reports completion back here.
	 */
	public void reproducir(){
		try{
			
			if((estado.compareTo("REPRODUCIENDO")==0)&&(player.isPlaying())){
				player.stop();
				
			}
			
			if (player != null){
				player.release();
			}
	    	player = new MediaPlayer();
	        player.setOnCompletionListener(this);
	           
	      try {      
	      	player.setDataSource(NombreArchivo);
	      	
	      	try {   
	      		player.prepare();    
	      	} catch (IOException e) {
	      		e.printStackTrace();
	      	}
	      	
	      	// Set before start so that onCompletion, called when the sound ends, can move the
	      	// state back to 0.
	      	estadograbacion=2;
	      	player.start();
	      	
	      	statusText.setText(getString(R.string.reproduciendo));
	      	estado="REPRODUCIENDO";
	      } catch (IOException e) {
	           e.printStackTrace();
	           // If the data source cannot be set, the state is cleared and nothing plays.
	           estado="";
	      }
	  	}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		try{
			
	        
          	statusText.setText("");
            if(estadograbacion==2){
            	estadograbacion=0;
            }
            
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds datos from every entry in the folder that is not a directory, all unselected, in
	 * the order listFiles gives. If the folder does not exist, the list stays empty.
	 */
	private void Connection_CargarSonidos_interno() {
		try{
			datos.clear();
			String direccionDestino=path.getAbsolutePath();
			File carpeta = new File(direccionDestino);   
			
			if (carpeta.exists()) {
				File[] f = carpeta.listFiles();
				for (int i = 0; i < f.length; i++) {
					if (!f[i].isDirectory()) {
						datos.add(new InfoListaSonidos(f[i].getAbsoluteFile().toString(), f[i].getName(),false));	
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	 /**
	  * Builds each row from datos: the file name as its title, and a marker shown only on the
	  * preselected path.
	  */
	 class AdaptadorSonidos extends ArrayAdapter{
		 @SuppressWarnings("unchecked")
	   Activity context;
	   
	   @SuppressWarnings("unchecked")
	AdaptadorSonidos(Activity context) {
	    super(context, R.layout.listitem_listasonidos, datos);
	    this.context = context;
	   }
	   
	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = context.getLayoutInflater();
	    // A new row view is inflated on each call.
	    View item = inflater.inflate(R.layout.listitem_listasonidos, null);
	    TextView titulo = (TextView)item.findViewById(R.id.tvtitulo);
	    titulo.setText(datos.get(position).getnombre());
	       
	    ImageView imvconec=(ImageView) item.findViewById(R.id.imvconec);
	    	      
	    // Drawing the preselected row also moves posicionactual back to it, and this happens each
	    // time the row is redrawn.
	    if(nomselec.compareTo(datos.get(position).getruta())==0){
	    	imvconec.setVisibility(View.VISIBLE);
	    	datos.get(position).setselec(true);
	    	posicionactual=position;
	    	posicionactualinicial=position;
	    }else{
	    	imvconec.setVisibility(View.INVISIBLE);
	    }
	    return item;
	   }
	  }  
	 
	 
	 /**
	  * The user's choice comes back in onActivityResult with request code 100, as the int extra
	  * "ACCION".
	  */
	 private void opciones( Integer posicion){
		 
		 try{
			 Intent intent = new Intent (this, Opcmultimedia.class);
		     startActivityForResult(intent, 100); 
		 }catch(Exception e){
			 e.printStackTrace();
		 }  
	 }
	 
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
		// Only request code 100 is handled. ACCION 0 plays the current row, 1 deletes it after
		// confirmation, 2 returns its path and finishes.
		if(100 == requestCode){
			if(data != null){
				try{
					Bundle extras = data.getExtras();
				    int accion = extras.getInt("ACCION");

				    switch (accion){
				    	case 0://REPRODUCIR
				    		NombreArchivo=datos.get(posicionactual).getruta().toString();
				    		reproducir();
				    	  break;
			    	
				    	case 1://ELIMINAR
				    		
				    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
					
							builder.setTitle(this.getString(R.string.titulosalir));
							builder.setMessage(this.getString(R.string.eliminar));
							// The dialog cannot be dismissed without a choice; confirm calls
							// aceptar and cancel does nothing.
							builder.setCancelable(false);
							builder.setPositiveButton(this.getString(R.string.confirmar),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									aceptar();
								}
							});
							builder.setNegativeButton(this.getString(R.string.cancelar),new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									/*Cancelar*/
								}
							});
							builder.show();
				    		
				    	  break;
				    	  
				    	case 2://ASIGNAR
				    		NombreArchivo=datos.get(posicionactual).getruta().toString();
				    		Bundle b = new Bundle();
							// The caller gets "-1" instead of a path when the list is empty.
							if (datos.size()==0){
								b.putString("NOMBRE", "-1");	
				    		}else{
				    			b.putString("NOMBRE", NombreArchivo);
				    		}
							
							Intent intent = new Intent();
							intent.putExtras(b);
							setResult(RESULT_OK, intent);
			    			Grabadora.this.finish();
				    	break;
				    }

			    	
				}catch(Exception e){
					e.printStackTrace();
				}
			}
    	}
	}

	public void aceptar(){
		try{
			
			// Deletes the file on disk, then reloads the list from the folder, so datos matches
			// what is actually there. The old row positions no longer hold: they start again as on
			// opening, and redrawing the rows finds the preselected file if it is still there.
			File archivo=new File(datos.get(posicionactual).getruta().toString());   
			archivo.delete();
			
			datos.clear();
			Connection_CargarSonidos_interno();
			posicionactual=0;
			posicionactualinicial=-1;
			adaptador.notifyDataSetChanged();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Leaving the screen stops playback, ends and saves a recording in progress, and clears the
	 * status text.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		try{
		
				// VERIFICAR CUANDO PRESIONO HOME (SIEMPRE QUE SALGO DE LA APLICACION)
				
				if((estadograbacion==2)&&(player.isPlaying())){
					estadograbacion=0;
            		player.stop();
            	}
				
	            if(estadograbacion==1){
	            	detener();
	            }
         
            onCompletion(null);
            
	           
	      } catch(Exception e){
	          e.printStackTrace();
	      }
	}
	
	/**
	 * While playing, back only stops the sound and stays. While idle, it returns a path and
	 * finishes. While recording (state 1), it does nothing.
	 */
	@Override
	public void onBackPressed() {
		try{
			
			
			if(estadograbacion==2){
				
				if (player.isPlaying()){
					player.stop();
				}
				
				estadograbacion=0;
				onCompletion(null);

				
			}else if(estadograbacion==0){
				
				Bundle b = new Bundle();
				
				if (datos.size()==0){
					b.putString("NOMBRE", "-1");	
	    		}else{
	    			// If the preselected row was never drawn, the current row is used instead. For
	    			// example, with nomselec not in the folder and posicionactual 2, row 2's path
	    			// is returned.
	    			if(posicionactualinicial==-1){
	    				posicionactualinicial=posicionactual;
	    			}
	    			
	    			b.putString("NOMBRE", datos.get(posicionactualinicial).getruta().toString());
	    		}
				
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(RESULT_OK, intent);

				Grabadora.this.finish();
				
			}

			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		// When idle, the button starts recording; in any other state it calls detener.
		if(v.getId() == R.id.button1){
			 try {
				 if(estadograbacion==0){
					 grabar();
				 }else{
					 detener();
				 }
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		}
	}
	
}

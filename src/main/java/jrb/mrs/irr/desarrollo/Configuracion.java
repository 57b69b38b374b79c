/*
 * Android settings screen that loads the "Valoresbtt" preferences into check boxes and two colour
 * radio groups, and writes them back only when the user chooses to save. RestaurarValores fills
 * the controls and takes a snapshot of their state in the *_ant fields; onBackPressed compares the
 * controls against that snapshot and asks to save only when something changed. Voice clips der.mp3
 * and izq.mp3 in the VOICE folder are recorded through Microdirecto (request codes 30 and 40),
 * played with MediaPlayer and deleted here. Municipality files (.mu) are chosen with request code
 * 600, parsed into the MUNICIPIO table, and controlesmunicipio then keeps the municipality
 * controls in line with what the database holds.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Listens for clicks on its own views and for MediaPlayer completion; the database handle and the
 * preference snapshot live in fields shared across the whole lifecycle.
 */
public class Configuracion extends Activity implements View.OnClickListener,MediaPlayer.OnCompletionListener {
	SharedPreferences prefs;
	Button btconfig;
	Button btPDI;
	RadioGroup rgderecha;
	RadioGroup rgizquierda;
	CheckBox chklinterna;
	CheckBox chkver;
	CheckBox chkexplorador;
	CheckBox chkcompartir;
	CheckBox chkmodificar;
	CheckBox chkdesnivel;	
	CheckBox chkavisarfueraruta;
	CheckBox chkaltitud;
	/**
	 * Progress dialog shown while a municipality file loads; esperar replaces it, and the result
	 * handler cancels it on both success and failure.
	 */
	ProgressDialog esperar0 = null;  // dialogo de esperar
	CheckBox chkmunicipio;	
    CheckBox chkmunicipioavisar;
		
	ImageButton imbmicrod;
	ImageButton imbborrard;		
	ImageButton imbplayd;
	ImageButton imbmicroi;
	ImageButton imbborrari;	
	ImageButton imbplayi;
	ImageButton imbcompartir;
	
	TextView textView0;
	ImageButton imbcargarmuni;
	ImageButton imbcargarweb;
	ImageButton imbborrarmuni;
	LinearLayout lymunicipio;
	
	ImageView imtvcalle;	

	Integer eledder;
	Integer eledizq;
	/**
	 * Set by actualizar; once true, onBackPressed checks download progress before letting the
	 * screen close.
	 */
	Boolean actualizarpdi=false;  //Indicador de actualizacion de las PDI	
	Utilidades util=new Utilidades();
	Boolean Existefichero_der=false;
	Boolean Existefichero_izq=false;
	/**
	 * Tap counter for imtvcalle: reaching 5 turns the LINTERNA preference on, and reaching 10
	 * turns it off and resets the counter to 0.
	 */
	Integer total=0;
	/**
	 * These hold the checked radio button view IDs taken by RestaurarValores, not colour values;
	 * onBackPressed compares them with the IDs checked at that moment.
	 */
	Integer eledder_ant=0,eledizq_ant=0; //Opciones de color seleccionadas a derecha e izquierda
	Boolean compartir_ant=false,desnivel_ant=false,chkver_ant=false,chklinterna_ant=false,chkmodificar_ant=false,chkexplorador_ant=false,fueraruta_ant=false,chkaltitud_ant=false;
	Boolean chkmunicipio_ant;	
    Boolean chkmunicipioavisar_ant;
	Boolean root=false;
	/**
	 * Read from the EXPLORADOR preference only in onCreate, so toggling chkexplorador affects
	 * cargar only after saving and reopening the screen.
	 */
	Boolean exploradorpropio=false;
	Db_route bd;
	/**
	 * Records which picker cargar launched, so the 600 result handler knows whether to read the
	 * path from extras or from the returned Uri.
	 */
	Boolean propio=false;
	/**
	 * Taps on textView0; it is never reset, and at 50 or more the altitude option becomes visible.
	 */
	Integer cont=0;  //Numero de clicks en textView0
   
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);    
	    setContentView(R.layout.configuracion);	    
	    prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE); //Obtenemos las preferencias
	    root=prefs.getBoolean("ROOT",false);	    
		if (prefs.getString("EXPLORADOR","T").compareTo("T")==0){		
			exploradorpropio=true;
		} 
		// An open failure is logged as an incident through the same helper instead of stopping the
		// screen.
		bd = new Db_route(Configuracion.this);
		try {
			bd.abrir();
		 } catch (Exception e) {
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"abrir",e.toString());
			e.printStackTrace();
		 }
	    CapturarTodosLosControlesVisuales();	
	    
	    // The snapshot is taken here, before controlesmunicipio, so if no municipality exists the
	    // later forced uncheck counts as a change on back press and triggers the save prompt.
	    RestaurarValores();
		controlesmunicipio();
	    
	    Bundle bundle = getIntent().getExtras();
		// The LECTURA extra puts the screen in read-only mode for the colour and voice controls.
		if (bundle.getBoolean("LECTURA")){   //Omitir modificacion
			NoModificar();			  
		}
	}
	

    /**
     * Binds every view and registers this activity as the click listener. Views left unregistered
     * here never reach onClick.
     */
    private void CapturarTodosLosControlesVisuales(){
    	lymunicipio=(LinearLayout)findViewById(R.id.lymunicipio);
    	chkmunicipio=(CheckBox)findViewById(R.id.chkmunicipio);
    	chkmunicipioavisar=(CheckBox)findViewById(R.id.chkmunicipioavisar);
    	rgderecha=(RadioGroup)findViewById(R.id.rgderecha);  	
    	rgizquierda=(RadioGroup)findViewById(R.id.rgizquierda);  
    	btconfig=(Button)findViewById(R.id.btconfig);
    	btPDI=(Button)findViewById(R.id.btPDI);
    	imtvcalle=(ImageView)findViewById(R.id.imtvcalle);
    	chkver=(CheckBox)findViewById(R.id.chkver);
    	chkexplorador=(CheckBox)findViewById(R.id.chkexplorador);
    	chkmodificar=(CheckBox)findViewById(R.id.chkmodificar);   
    	chkaltitud=(CheckBox)findViewById(R.id.chkaltitud);   
    	chkavisarfueraruta=(CheckBox)findViewById(R.id.chkavisarfueraruta);
    	chkdesnivel=(CheckBox)findViewById(R.id.chkdesnivel);   
       	chklinterna=(CheckBox)findViewById(R.id.chklinterna); 
    	chkcompartir=(CheckBox)findViewById(R.id.chkcompartir); 
    	imbmicrod=(ImageButton)findViewById(R.id.imbmicrod);
    	imbborrard=(ImageButton)findViewById(R.id.imbborrard);
     	imbplayd=(ImageButton)findViewById(R.id.imbplayd);
     	imbmicroi=(ImageButton)findViewById(R.id.imbmicroi);
    	imbborrari=(ImageButton)findViewById(R.id.imbborrari);
       	imbcompartir=(ImageButton)findViewById(R.id.imbcompartir);
       	imbborrarmuni=(ImageButton)findViewById(R.id.imbborrarmuni);
       	imbcargarmuni=(ImageButton)findViewById(R.id.imbcargarmuni);
       	imbcargarweb=(ImageButton)findViewById(R.id.imbcargarweb);
    	imbplayi=(ImageButton)findViewById(R.id.imbplayi);
    	textView0=(TextView)findViewById(R.id.textView0);
    	
    	textView0.setOnClickListener(this);
       	imtvcalle.setOnClickListener(this);
       	imbmicrod.setOnClickListener(this);
     	imbborrard.setOnClickListener(this);
    	imbplayd.setOnClickListener(this);
      	imbmicroi.setOnClickListener(this);
     	imbborrari.setOnClickListener(this);
       	imbplayi.setOnClickListener(this);
       	btconfig.setOnClickListener(this);       	
       	btPDI.setOnClickListener(this);     
       	imbborrarmuni.setOnClickListener(this);     
       	imbcargarmuni.setOnClickListener(this);
       	imbcargarweb.setOnClickListener(this);
       	// The web municipality loader is shown only when the ROOT preference is true.
       	if (root) imbcargarweb.setVisibility(View.VISIBLE);   	
      	// Unchecking the municipality display also clears the warning box, so the warning cannot
      	// stay on by itself; checking it does not re-check the warning.
      	chkmunicipio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				if (!isChecked) chkmunicipioavisar.setChecked(false);
			}
		});
		// The enabled state reflects connectivity only at creation; onClick checks the connection
		// again before acting.
		btPDI.setEnabled(util.ExisteConexionInternet(Configuracion.this));  //Con estos botones, si existe internet, se activa los botones sino se desactiva
		imbcompartir.setVisibility(View.INVISIBLE);    //Boton no visible 		
		Boolean existemunis=false;
		File file = new File(util.DameDirectorioPrincipal(this)+"/MUNI/");  //Lista de municipios
		File[] files = file.listFiles();
		for (int i = 0; i < files.length; i++) {
			// A file named exactly ".mu" is not counted as a municipality file.
			if (files[i].getName().compareTo(".mu")!=0){
				existemunis=true;
				break;
			}
		}
		lymunicipio.setVisibility(View.VISIBLE);		
    }
    
    /**
     * Maps stored colours to radio buttons. If "eledder" is missing, the first default makes it
     * BLUE. If it is present, the second lookup returns the stored value, so stored RED selects
     * rbrd and any other stored value, such as GREEN, selects rbvd.
     */
    private void RestaurarValores(){
    	RadioButton rbAd = (RadioButton)findViewById(R.id.rbad);	
    	RadioButton rbRd = (RadioButton)findViewById(R.id.rbrd);	
    	RadioButton rbVd = (RadioButton)findViewById(R.id.rbvd);	
    	
    	RadioButton rbAi = (RadioButton)findViewById(R.id.rbai);	
    	RadioButton rbRi = (RadioButton)findViewById(R.id.rbri);	
    	RadioButton rbVi = (RadioButton)findViewById(R.id.rbvi);	
    	
	    //VALORES QUE SE RESTAURAN 
    	if (prefs.getInt("eledder",Color.BLUE)==Color.BLUE)
    		rbAd.setChecked(true);
    	else if (prefs.getInt("eledder",Color.RED)==Color.RED)
    		rbRd.setChecked(true);
    	else
    		rbVd.setChecked(true);

    	// The left side defaults to RED instead of BLUE, with the same fall-through: a stored BLUE
    	// selects rbai and anything else selects rbvi.
    	if (prefs.getInt("eledizq",Color.RED)==Color.RED)
    		rbRi.setChecked(true);
    	else if (prefs.getInt("eledizq",Color.BLUE)==Color.BLUE)
    		rbAi.setChecked(true);
    	else
    		rbVi.setChecked(true);
    		
    	chklinterna.setChecked(prefs.getBoolean("LINTERNA",false));
    	chkver.setChecked(prefs.getBoolean("VERGRABACION",true));		
    	chkexplorador.setChecked(prefs.getString("EXPLORADOR","T").compareTo("T")==0);	
    	chkavisarfueraruta.setChecked(prefs.getString("FUERARUTA","F").compareTo("T")==0);
    	chkdesnivel.setChecked(prefs.getBoolean("DESNIVEL",false));	
    	// The static municipality flags are loaded along with the check boxes so that other code
    	// reading Utilidades sees the stored values.
    	Utilidades.Vermunicipio=prefs.getBoolean("VERMUNICIPIO",false);	    
    	Utilidades.Vermunicipioavisar=prefs.getBoolean("VERMUNICIPIOAVISAR",false);	    
    	chkmunicipio.setChecked(Utilidades.Vermunicipio);
    	chkmunicipioavisar.setChecked(Utilidades.Vermunicipioavisar);
    	chkcompartir.setChecked(prefs.getBoolean("COMPARTIR",false));	
    	chkmodificar.setChecked(prefs.getBoolean("MODIFICAR",true));
    	chkaltitud.setChecked(prefs.getBoolean("ALTITUDWEB",false));    	
    	
    	// The snapshot is taken after every control is set, so onBackPressed can detect any change
    	// made from here on.
    	eledder_ant=rgderecha.getCheckedRadioButtonId();
    	eledizq_ant=rgizquierda.getCheckedRadioButtonId();
    	chkver_ant=chkver.isChecked();		
    	chkexplorador_ant=chkexplorador.isChecked();	
    	fueraruta_ant=chkavisarfueraruta.isChecked();
    	desnivel_ant=chkdesnivel.isChecked();  
    	compartir_ant=chkcompartir.isChecked();
    	chkmodificar_ant=chkmodificar.isChecked();
    	chklinterna_ant=chklinterna.isChecked();
    	chkaltitud_ant=chkaltitud.isChecked();
   	    chkmunicipio_ant=chkmunicipio.isChecked();    	
   	    chkmunicipioavisar_ant=chkmunicipioavisar.isChecked();
   	    
   	    // An altitude option that is already enabled is made visible; otherwise it stays as laid
   	    // out until textView0 has been tapped 50 times.
   	    if (chkaltitud.isChecked()) chkaltitud.setVisibility(View.VISIBLE);
   	    //Actualizamos las imagenes de los botones
    	Actualizarbotones_der();
    	Actualizarbotones_izq();    	    	
    }
    
    
    /**
     * The delete and play buttons get the active icons when der.mp3 exists and the greyed icons
     * when it does not; the result is also stored in Existefichero_der.
     */
    private void Actualizarbotones_der(){
    	Existefichero_der=Utilidades.ExisteFichero(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.mp3");
    	if(Existefichero_der){
			this.imbborrard.setBackgroundResource(R.drawable.borrar);
			this.imbplayd.setBackgroundResource(R.drawable.play);
		} else {
			this.imbborrard.setBackgroundResource(R.drawable.borrard2);
			this.imbplayd.setBackgroundResource(R.drawable.playd);
		}   	
    }

    /**
     * The same icon logic as the right side, driven by whether izq.mp3 exists.
     */
    private void Actualizarbotones_izq(){
    	Existefichero_izq=Utilidades.ExisteFichero(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.mp3");
    	if(Existefichero_izq){
			this.imbborrari.setBackgroundResource(R.drawable.borrar);
			this.imbplayi.setBackgroundResource(R.drawable.play);
		} else {
			this.imbborrari.setBackgroundResource(R.drawable.borrard2);
			this.imbplayi.setBackgroundResource(R.drawable.playd);
		}   	
    }
    
    /**
     * Turns the selected radio button IDs into colours and stores every option in a single commit.
     * The static municipality flags are updated as well so that they take effect at once.
     */
    private void GuardarCambios(){
    	//VALORES QUE SE GUARDAN                                                                                                                             
		SharedPreferences.Editor editor = prefs.edit();
		
		// Any ID other than rbad or rbrd, including no selection (-1), is saved as GREEN.
		int radioButtonIDder = rgderecha.getCheckedRadioButtonId();		
		if (radioButtonIDder==R.id.rbad)
		 eledder=Color.BLUE;
		else if (radioButtonIDder==R.id.rbrd)
		 eledder=Color.RED;
		else
		 eledder=Color.GREEN;
		
		int radioButtonIDizq = rgizquierda.getCheckedRadioButtonId();		
		if (radioButtonIDizq==R.id.rbai)
		 eledizq=Color.BLUE;
		else if (radioButtonIDizq==R.id.rbri)
		 eledizq=Color.RED;
		else
		 eledizq=Color.GREEN;
    
		//Se almacenan las nuevas preferencias   
		editor.putBoolean("LINTERNA",chklinterna.isChecked());												 
		editor.putBoolean("VERGRABACION",chkver.isChecked());			
		editor.putBoolean("VERMUNICIPIOAVISAR",chkmunicipioavisar.isChecked());
		editor.putBoolean("VERMUNICIPIO",chkmunicipio.isChecked());
		Utilidades.Vermunicipio=chkmunicipio.isChecked();
		Utilidades.Vermunicipioavisar=chkmunicipioavisar.isChecked();
		if (chkaltitud.isChecked())
			editor.putBoolean("ALTITUDWEB",true);
		else
	  		editor.putBoolean("ALTITUDWEB",false);
	  
	  	if (chkmodificar.isChecked())
			editor.putBoolean("MODIFICAR",true);
		else
	  		editor.putBoolean("MODIFICAR",false);
	  
		if (chkexplorador.isChecked())
			editor.putString("EXPLORADOR","T");
		else
	  		editor.putString("EXPLORADOR","F");
		
		if (chkavisarfueraruta.isChecked())
			editor.putString("FUERARUTA","T");
		else
	  		editor.putString("FUERARUTA","F");
		
		if (chkdesnivel.isChecked())
			editor.putBoolean("DESNIVEL",true);
		else
	  		editor.putBoolean("DESNIVEL",false);
		
		if (chkcompartir.isChecked())
			editor.putBoolean("COMPARTIR",true);
		else
	  		editor.putBoolean("COMPARTIR",false);
		editor.putInt("eledder",eledder);
		editor.putInt("eledizq",eledizq);
		// commit writes synchronously, so the values are on disk before the callers call finish.
		editor.commit();		   	
    }
    
	  @Override
	  public void onClick(View v) {
	    switch(v.getId()){		    
	    	case R.id.imtvcalle:
	    		// This hidden toggle writes LINTERNA straight to the preferences without touching
	    		// chklinterna, so a later GuardarCambios overwrites it with the check box state.
	    		total++;
	    		if (total==5){
	    			 SharedPreferences.Editor editor = prefs.edit();
	    			 editor.putBoolean("LINTERNA",true);    																						 
	       			 editor.commit(); 	       			
	       			 Toast.makeText(Configuracion.this,"*** ON ***", Toast.LENGTH_LONG).show();
	    		}else if (total==10){
	    			 SharedPreferences.Editor editor = prefs.edit();
	    			 editor.putBoolean("LINTERNA",false);    																						 
	       			 editor.commit(); 		
	       			 Toast.makeText(Configuracion.this,"*** OFF ***", Toast.LENGTH_LONG).show();
	       			total=0;
	    		}	    		
	         break;
	      case R.id.imbborrard:	    
	    	    // Deletes the right-hand clip, calls llamarMp3 with the idioma string, and then
	    	    // refreshes the button icons so they show that no file remains.
	    	    this.util.EliminarFichero(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.mp3");
		    	this.util.llamarMp3(getString(R.string.idioma));
		    	Actualizarbotones_der();		    	
		       break;
	      case R.id.imbborrarmuni:  //MUNICIPIOS			
		       	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(getString(R.string.municipio));
		        builder.setMessage(getString(R.string.eliminar));
		        builder.setCancelable(false);
		        // On confirmation, the MUNICIPIO table is cleared through borrarRegistro, any
		        // failure is logged as an incident, and the controls are refreshed, which disables
		        // them if no municipality is left.
		        builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		        	  try {
		        		    bd.borrarRegistro("MUNICIPIO","");
		        	  } catch (Exception e) {
						bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"abrir/borrarRegistro",e.toString());
						e.printStackTrace();
		        	  }	    						   
		        	  controlesmunicipio();
		          }		        	 
		       });
		        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int id) {
		          }
		        });
		        builder.show();
		      break;
	       case R.id.imbmicrod:		    
		    	// Request code 30 routes the recorder's result to the right-side branch of
		    	// onActivityResult.
		    	llamarsonido("der.mp3",30);
			   break;
		   case R.id.imbplayd:
			   this.reproducir(this.util.DameDirectorioPrincipal(this)+"/VOICE/der.mp3");
				break;
		   case R.id.imbplayi:
			   this.reproducir(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.mp3");
				break;
	       case R.id.imbborrari:	    	
	    		this.util.EliminarFichero(this.util.DameDirectorioPrincipal(this)+"/VOICE/izq.mp3");
		    	this.util.llamarMp3(getString(R.string.idioma));
		    	Actualizarbotones_izq();
		       break;
	       case R.id.imbmicroi: 
		        // Request code 40 routes the result to the left-side refresh.
		        llamarsonido("izq.mp3",40);
			   break;	
	   	   case R.id.btguardar:	    
	     		// Saves and closes without asking.
	     		GuardarCambios();
	     		finish();		    		
	   		 break;
	   	   case R.id.btPDI:
	   		    // The total is reset before the download starts, so onBackPressed does not compare
	   		    // against a count from an earlier run.
	   		    Utilidades.totalimgpdi=0; 
	   		    if(util.ExisteConexionInternet(Configuracion.this)){  //Funcion que comprobacion si hay internet		   		    	
	   		    	this.Preguntarpdi(); //Muestra la confirmacion 
	   		    }
	   		 break;
	   	   case R.id.btconfig:
	            Intent intentgps = new Intent(this,Configgps.class);
	            startActivity(intentgps);
	   		 break;			   
	   	   case R.id.imbcargarmuni:
	   		 cargar();
	   		 break;	
	   	   case R.id.imbcargarweb:  //CARGA MUNICIPIOS DE LA RED
	   		 if(util.ExisteConexionInternet(Configuracion.this)){
	   			 // Listaftp opens only once util.terminadacargaftp reports that the FTP data is
	   			 // ready; until then a wait message is shown. onActivityResult has no branch for
	   			 // 300, so that result is not handled here.
	   			 if (util.terminadacargaftp){
		   			Intent intent = new Intent(this,Listaftp.class);
		             //Creamos el Bundle con los datos
		             Bundle b = new Bundle();   
		             b.putBoolean("subirftp", false);  //Indica de subir ftp
		             b.putBoolean("PORDEFECTO", false);
		             b.putBoolean("MUNI", true);
		             b.putString("tipofichero","1");  //Tipo de Ruta
		             b.putString("PAISFTP",prefs.getString("MUNI", ""));
		         	 intent.putExtras(b);		    		 
		         	 startActivityForResult(intent,300); //Codigo: 300 	
	   			 } else {
	    			Toast.makeText(Configuracion.this,getString(R.string.esperardatos1), Toast.LENGTH_LONG).show();
	    		}					   
	   		 }	   		
	   		 break;
	   	   case R.id.textView0:
	   		    this.cont = this.cont + 1;
	   		   	if (cont>=50){
	   		   		chkaltitud.setVisibility(View.VISIBLE);
	   		   	}
	   		  break;	   		   
	    }
  }

	   
	   /**
	    * Marks the download as started, points Utilidades at this activity as its context, and
	    * zeroes the downloaded-image count before util.ftppdi runs.
	    */
	   private void actualizar(){
		   actualizarpdi=true;
		   Utilidades.Conte=Configuracion.this; //Cambiamos el contexto
		   Utilidades.totalimgpdiOK1=0; //Cero las imagenes descargadas (inicial)
		   Toast.makeText(Configuracion.this,getString(R.string.descargando)+"\n"+getString(R.string.esperardatos), Toast.LENGTH_LONG).show();
		   util.ftppdi();	    	
	   }
	   
		/**
		 * Passes Microdirecto the VOICE folder and the full target path, and uses the given code
		 * as the request code so the result can be matched to its side.
		 */
		private void llamarsonido(String nombrefijo,Integer codigo){
			Intent intent = new Intent(this,Microdirecto.class);
			//Creamos el Bundle con los datos
			Bundle b = new Bundle();   
		    b.putString("DIRECTORIOCARPETA", this.util.DameDirectorioPrincipal(this)+"/VOICE/");  //Indicamos la carpeta
		    b.putString("NOMBREFIJO",this.util.DameDirectorioPrincipal(this)+"/VOICE/"+nombrefijo);  //Indicamos el nombre del Fichero
		    intent.putExtras(b);
		    startActivityForResult(intent,codigo); //Codigo: 30 y 40	
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
			// The buttons are refreshed only when the recorder returns a non-empty NOMBRE.
			if (requestCode==30){ // Derecha
				if (resultCode == Activity.RESULT_OK){			
					String nombre=data.getExtras().getString("NOMBRE");
			    	if (nombre.compareTo("")!=0)
			    		Actualizarbotones_der(); //Actualizamos botones				 
			    }
		    } else if (requestCode==40){  //Izquierda
		    	if (resultCode == Activity.RESULT_OK){			
		    		String nombre=data.getExtras().getString("NOMBRE");
				    if (nombre.compareTo("")!=0)
				    	Actualizarbotones_izq(); //Actualizamos botones		 	
				}
		    }  else if (requestCode==600){
		    	if (resultCode == Activity.RESULT_OK){
		    		String nombre_fichero = "";
		    		String nom_muni="";		    		
		    		// FileChooser returns the folder and the name as two extras, while the system
		    		// picker returns a Uri whose path is used directly.
		    		if (this.propio) {
		    			nombre_fichero=data.getStringExtra("GetPath")+"/"+data.getStringExtra("GetFileName"); 
		    		} else {			
		    			Uri muni = data.getData();
			    		nombre_fichero=muni.getPath();
		    		}		    		
		    		Double LongMuni=0.0,LatMuni = 0.0;
		    		Double alti=-1.0;
		    		try{			    			    			 
		    			// The progress dialog is used only above SDK 10, and every cancel below
		    			// checks the same condition.
		    			if(Build.VERSION.SDK_INT>10){
		    				esperar(getString(R.string.esperardatos1));
		    			}
		    			File ficheroelegido = new File(nombre_fichero);  					 
		    			// The name before the first dot becomes the municipality title, so
		    			// "Madrid.mu" is stored as "MADRID". A name with no dot makes substring
		    			// throw, which the catch below reports.
		    			if (ficheroelegido.getName().compareTo(".mu")!=0){
		    				nom_muni=ficheroelegido.getName();
		    				nom_muni=nom_muni.substring(0, nom_muni.indexOf(".")); //EL NOMBRE DEL MUNICIPIO				    				
		    				// Earlier rows with the same title are removed first so that reloading
		    				// a file does not add duplicate points. Single quotes are doubled for
		    				// the SQL literal, so O'Donnell becomes 'O''DONNELL'.
		    				bd.borrarRegistro("MUNICIPIO","TITULO = '"+nom_muni.toUpperCase().replace("'","''")+"'");
		    				// The file is read from the MUNI folder under the chosen file's name,
		    				// not from the picked path, so the file must already be in that
		    				// folder.
		    				nombre_fichero=this.util.DameDirectorioPrincipal(this)+"/MUNI/"+ficheroelegido.getName();
		    				FileInputStream streamn = new FileInputStream(nombre_fichero);				
		    				InputStreamReader inputStreamReader = new InputStreamReader(streamn,"UTF-8");
		    				BufferedReader br = new BufferedReader(inputStreamReader);
		    				String stringbr= br.readLine();
		    				// Each line holds "longitude,latitude", split at the first comma, e.g.
		    				// "-3.5,40.2" gives LongMuni -3.5 and LatMuni 40.2. A line without a
		    				// comma or with a non-numeric part throws, and loading stops at that
		    				// line.
		    				while (stringbr != null) { //RECORRER TODO EL FICHERO				    		    	   			    		    	     
		    					LongMuni=Double.valueOf(stringbr.substring(0,stringbr.indexOf(",")));	
		    					LatMuni=Double.valueOf(stringbr.substring(stringbr.indexOf(",")+1,stringbr.length()));
		    					// Every point is stored with the same title, the current
		    					// timestamp, two zero values and an altitude of -1.0.
		    					bd.crearEntrada_MUNICIPIO(nom_muni.toUpperCase(),LatMuni,LongMuni,this.util.DameFechaHoraActual("yyyyMMdd_HHmmss"),0.0,0.0,alti);//Grabamos el dato				    			
		    					stringbr= br.readLine();					    	   			    				    			
		    				}	
		    				inputStreamReader.close();
		    			}			    					    				    			    			  
		    			if(Build.VERSION.SDK_INT>10){
		    				esperar0.cancel();
		    			}
		    		} catch (Exception e) {
		    			if(Build.VERSION.SDK_INT>10){
		    				esperar0.cancel();
		    			}	
		    			bd.crearincidencia(this.util.DameFechaHoraActual("yyyyMMdd_HHmmss"),"cargar municipio",e.toString());
		    			e.printStackTrace();
		    			Toast.makeText(Configuracion.this,e.toString(), Toast.LENGTH_LONG).show();
		    		}	
		    		// This runs on both success and failure, so the municipality controls match
		    		// whatever the table holds now.
		    		controlesmunicipio();		    		
		    	}
		    }
		}
		

	   /**
	    * Each call creates a new player. Failures in setDataSource and prepare are printed and
	    * start is still attempted, and any exception from start is ignored.
	    */
	   public void reproducir(String ficherowav){   	
			try{  //Reproduce el fichero
				MediaPlayer player = new MediaPlayer();
				player.setOnCompletionListener(this);
				try {
				    player.setDataSource(ficherowav);
				} catch (IOException e) {
				     e.printStackTrace();
				}
				try {
				    player.prepare();
				} catch (IOException e) {
				     e.printStackTrace();
				}
				player.start();				
			}catch(Exception e){
				
			}
		}
	
	  @Override
	  public void onCompletion(MediaPlayer mp) {
	  }
	  
	  @Override
	  public void onBackPressed() {  
		 // Leaving is blocked only while a download is running, the expected total is non-zero,
		 // fewer images than expected have arrived and the device is still online. For example, 12
		 // of 20 while online shows the wait message, while the same count offline lets the back
		 // press continue.
		 Boolean avanzar=true;
		 //No se ha terminado de actualizar las PDI, se muestra un mensaje con el progreso
		 if (actualizarpdi){  
			 if (Utilidades.totalimgpdi!=0){
				 if(Utilidades.totalimgpdiOK1<Utilidades.totalimgpdi){
					 if(util.ExisteConexionInternet(Configuracion.this)){			 			   			  
						avanzar = false;		
						Toast.makeText(Configuracion.this, getString(R.string.descargando)+"\n"+getString(R.string.esperardatos), Toast.LENGTH_LONG).show();
					 }
				 }
			 }
		 }  
		 if (avanzar){
			 //Comprobaciones de cambios de valores
			 if(eledder_ant==rgderecha.getCheckedRadioButtonId() && eledizq_ant==rgizquierda.getCheckedRadioButtonId()&& chkexplorador_ant==chkexplorador.isChecked() && chkmodificar_ant==chkmodificar.isChecked() && chkaltitud_ant==chkaltitud.isChecked()  && chklinterna_ant==chklinterna.isChecked() && chkmunicipio_ant==chkmunicipio.isChecked() && 
   				     chkmunicipioavisar_ant==chkmunicipioavisar.isChecked() && desnivel_ant==chkdesnivel.isChecked() && compartir_ant==chkcompartir.isChecked() && fueraruta_ant==chkavisarfueraruta.isChecked() && chkver_ant==chkver.isChecked()){
				finish();		//No ha habido cambios,continua				
			 } else {						
				 PreguntarSalir();
			 }
		 }		
	  }
	  
	  /**
	   * The dialog cannot be dismissed by touching outside it: confirming saves and closes, and
	   * cancelling closes without saving.
	   */
	  public void PreguntarSalir(){
		    //Mostramos un mensaje de confirmacion para salir de la aplicacion
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.titulosalir));
		    builder.setMessage(getString(R.string.salirg));
		    builder.setCancelable(false);
		    builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {			    	 
				   GuardarCambios(); //GURDAMOS LOS CAMBIOS
		    	   finish();
		      }
		   });
		   builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
				  finish();
		      }
		   });
		   builder.show(); 		  
	  }
	  
	  /**
	   * Only confirmation starts the download; cancelling leaves the screen unchanged.
	   */
	  public void Preguntarpdi(){
		    //Mostramos un mensaje de confirmacion para actualizar las PDI
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(getString(R.string.titulosalir));
		    builder.setMessage(getString(R.string.actualizarpdi));
		    builder.setCancelable(false);
		    builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {			    	 
		    	  actualizar();
		      }
		   });
		   builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int id) {
		      }
		   });
		   builder.show(); 
		  
	  }	
	  
	  /**
	   * The individual radio buttons are disabled as well, because disabling a RadioGroup does not
	   * disable its children. The voice buttons get the greyed icons, while the other check boxes
	   * remain editable.
	   */
	  private void NoModificar(){    	
    	RadioButton rbAd = (RadioButton)findViewById(R.id.rbad);	
    	RadioButton rbRd = (RadioButton)findViewById(R.id.rbrd);	
    	RadioButton rbVd = (RadioButton)findViewById(R.id.rbvd);	
    	
    	RadioButton rbAi = (RadioButton)findViewById(R.id.rbai);	
    	RadioButton rbRi = (RadioButton)findViewById(R.id.rbri);	
    	RadioButton rbVi = (RadioButton)findViewById(R.id.rbvi);	
    	
    	rgderecha.setEnabled(false);  	
    	rgizquierda.setEnabled(false);  
    	chkdesnivel.setEnabled(false);   
    	chkcompartir.setEnabled(false);
    	
    	imbplayd.setBackgroundResource(R.drawable.playd);
    	imbplayd.setEnabled(false);
    	
    	imbplayi.setBackgroundResource(R.drawable.playd);
    	imbplayi.setEnabled(false);
    	
    	imbmicroi.setBackgroundResource(R.drawable.parard);
    	imbmicroi.setEnabled(false); 
    	
    	imbmicrod.setBackgroundResource(R.drawable.parard);
    	imbmicrod.setEnabled(false);
     	
     	imbborrard.setBackgroundResource(R.drawable.borrard2);
    	imbborrard.setEnabled(false); 
    	
    	imbborrari.setBackgroundResource(R.drawable.borrard2);
    	imbborrari.setEnabled(false); 
        
     	
     	btconfig.setBackgroundResource(R.drawable.confid);
     	btconfig.setEnabled(false); 
      	
    	rbAd.setEnabled(false);	
    	rbRd.setEnabled(false);	
    	rbVd.setEnabled(false);	
    	
    	rbAi.setEnabled(false);	
    	rbRi.setEnabled(false);	
    	rbVi.setEnabled(false);	    	
		
	  }
	  
	   /**
	    * Any dialog still showing is cancelled before the new one is created, so only one wait
	    * dialog is ever open; the dialog is indeterminate and cannot be cancelled by the user.
	    */
	   private void esperar(String texto){
			try {
				DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {		
					public void onCancel(DialogInterface dialog){			
						dialog.cancel();
					}				
				};  
				if (esperar0!=null) esperar0.cancel();
				esperar0 = ProgressDialog.show(this, getString(R.string.esperardatos), texto, true,false,onCancelListener);
			} catch (Exception e) {
				e.printStackTrace();
				esperar0.cancel();
			}				
	   }
	   
	   
	   /**
	    * When the database has a municipality, the two check boxes and the delete button are
	    * enabled. Otherwise they are greyed out and unchecked, and both the preferences and the
	    * static flags are set to false so that nothing keeps relying on municipality data that is
	    * gone.
	    */
	   private void controlesmunicipio(){
			if (Utilidades.existemunicipio(bd)){
				chkmunicipio.setTextColor(Color.BLACK);
				chkmunicipio.setEnabled(true);
				chkmunicipioavisar.setTextColor(Color.BLACK);
				chkmunicipioavisar.setEnabled(true);				
				imbborrarmuni.setEnabled(true);
				imbborrarmuni.setBackgroundResource(R.drawable.borrar);
			} else {								
				chkmunicipio.setTextColor(Color.rgb(128,128,128));
				chkmunicipio.setChecked(false);
				chkmunicipio.setEnabled(false);
				chkmunicipioavisar.setTextColor(Color.rgb(128,128,128));
				chkmunicipioavisar.setChecked(false);
				chkmunicipioavisar.setEnabled(false);				
				imbborrarmuni.setEnabled(false);
				imbborrarmuni.setBackgroundResource(R.drawable.borrard2);
			    //Se almacenan las nuevas preferencias   	
			    SharedPreferences.Editor editor = prefs.edit();
			    editor.putBoolean("VERMUNICIPIO",false);
				editor.putBoolean("VERMUNICIPIOAVISAR",false);
				Utilidades.Vermunicipio=false;
				Utilidades.Vermunicipioavisar=false;    																						 
				editor.commit(); 				
			}
	   }
	   
		/**
		 * Uses the system content picker when at least one activity can handle the request and the
		 * in-app explorer is not preferred; otherwise it opens FileChooser on the MUNI folder.
		 * Both use request code 600, and exceptions here are ignored.
		 */
		private void cargar(){
			try{
				//Open panel of file choose
				PackageManager packageManager = getApplication().getPackageManager();
		        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			    intent.setType(this.util.DameDirectorioPrincipal(this)+"/MUNI/"+"*.mu");
			    List<ResolveInfo> list =packageManager.queryIntentActivities(intent,PackageManager.GET_ACTIVITIES);
		        int listSize=list.size();	        	
	        	if (listSize>0 && !exploradorpropio){
	        		propio=false;
	        		startActivityForResult(intent,600);
	        	}else{
	        		propio=true;	
	        		Intent intent2 = new Intent(this,FileChooser.class);	
	  	            //Creamos el Bundle con los datos
	  	            Bundle b = new Bundle();   
	  	            b.putString("DIRECTORIO", this.util.DameDirectorioPrincipal(this)+"/MUNI");  //Indicamos el nombre de la carpeta 
	      	        intent2.putExtras(b);  	        
		        	startActivityForResult(intent2,600);	        		
		        }		
			}catch (Exception e) {
			}
		}
		
	}

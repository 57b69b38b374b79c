/*
 * Lets the user browse an FTP server's route folders, laid out as country, province and town under
 * "RUTAS2/<tipofichero>/" (or one flat "RUTAS2/MUNI/" folder in MUNI mode). From there the user
 * can download a route with its .inf data, PDI file and MP3 notes, upload a local route, create
 * folders, return a default location to the caller, or, as root, delete a file.
 * Connection_ftpclient opens the shared ftpClient in onCreate, and every later task except folder
 * creation reuses it. Choosing a country starts the province task, whose result can select a
 * province, which starts the town task and then the file listing. posicion_fichero acts as a lock:
 * -1 means no file action is pending.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * A single onClick serves the header text, the type icon, the accept button and the three
 * folder-creation buttons. The Spinner and ListView listeners are anonymous classes registered in
 * onCreate.
 */
public class Listaftp extends Activity implements View.OnClickListener{
	AdaptadorVisual adaptador;
	ArrayAdapter<String> adaptador_pais;
	ArrayAdapter<String> adaptador_poblacion;
	ArrayAdapter<String> adaptador_provincia;
	ImageButton imbaceptar,imbcrearp,imbcrearpro,imbcrearpob;
	ImageView imtvcalle, imvtipo;
	LinearLayout lficheros,lsubirftp;
	ListView lvficheros;	
	SharedPreferences prefs;
	Spinner  sppais,spprovincia,sppoblacion;
	TextView textView0;
	/**
	 * RUTA is overwritten by the file listing with the full server path of each matching file.
	 * vpais, vprovincia and vpoblacion hold the current selection and are reset whenever a higher
	 * level changes.
	 */
	String   RUTA="",DIR="",vpais="";
	/**
	 * Built with the activity before onCreate runs, but only opened by bd.abrir() at the end of
	 * onCreate, so database calls must come after that.
	 */
	Db_route bd=new Db_route(this);
	String   vprovincia="",vpoblacion="";
	String   nombreDirectorio="";
	/**
	 * Starts at 20 and grows by one per header tap. The province listing and the province
	 * selection listener take their fixed "uploads" branch only while it is below 10.
	 */
	Integer contador=20;
	/**
	 * Taps on the type icon. On the third tap the key prompt opens (request 100) and the count
	 * restarts at 0.
	 */
	Integer conta=0;
	/**
	 * Header taps. Once it reaches 40, a user without FTPINTERNO gets it stored as true in
	 * preferences, which takes effect the next time the screen opens.
	 */
	Integer especial=0;
	/**
	 * Passed to util.leerfichero when a downloaded route is parsed for the database.
	 */
	ArrayList<String> listaparadas=new ArrayList<String>();
	/**
	 * Records which button started folder creation: 0 country, 1 province, 2 town. It decides
	 * which list the new folder is added to after creation.
	 */
	int tipocb=0;
	/**
	 * Holds the index in datos of the file being downloaded or deleted, or -1 when none. Taps are
	 * ignored until it returns to -1.
	 */
	Integer posicion_fichero=-1;	
	ArrayList<String> lista_pais=new ArrayList<String>();
	ArrayList<String> lista_provincia=new ArrayList<String>();
	ArrayList<String> lista_poblacion=new ArrayList<String>();		
	ArrayList<String> lista_fichero_indice=new ArrayList<String>();		
	/**
	 * Backing list of AdaptadorVisual, holding the route files of the current location.
	 */
	ArrayList<Listaficheros> datos=new ArrayList<Listaficheros>();
	/**
	 * Local targets per activity type, for example <main dir>/GPX/2/ and <main dir>/PDI/2/ when
	 * tipofichero is "2".
	 */
	String path="",pathpdi="";
	Utilidades util= new Utilidades();
	ProgressDialog esperar0= null;
	Boolean subirftp=false,pordefecto=false;							// Indica si se sube un fichero o se elige la ubicacion por defecto
	/**
	 * fichero is the local path to upload (extra RUTA) and nombre the name it gets on the server.
	 * RutaCarpetaNueva is the folder path to create, relative to the type folder.
	 */
	String fichero="",nombre="",RutaCarpetaNueva="",tipofichero="1";
	/**
	 * Shared connection, created and logged in by Connection_ftpclient and used by every task
	 * except Connection_ftpclientCrearDir.
	 */
	FTPClient ftpClient=null;	
	Integer cPais=0, cTPais=0, cProvi=0, cTProvi=0,cPobla=0, cTPobla=0;
	Boolean inicio=true;
	/**
	 * When true, folders whose names contain "T_E_M_P_O_R_A_L" are listed too. Root users always
	 * get this.
	 */
	Boolean ftpinterno=false;
	/**
	 * MUNI mode: no location spinners, and the type folder is replaced by RUTAS2/MUNI/.
	 */
	Boolean ftpmuni=false;
	/**
	 * Root users get red header text, detailed error toasts, long-press delete, and can see and
	 * create reserved folders.
	 */
	Boolean root=false;
	String PAISFTP="",PROVINCIAFTP="",POBLACIONFTP="";			// Ubicacion inicial a seleccionar en los spinner
	/**
	 * Set after the correct key is entered (request 100). It lets files with a specific prefix
	 * appear in one reserved country folder for type 4.
	 */
	Boolean cargarvoluntarios=false;

	/**
	 * Reads the mode flags, lays out the screen for browse or upload/default mode and starts the
	 * server connection. It then wires the listeners and adapters and finally opens the database.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.listaftp);
		
	    // Preference file "Valoresbtt" holds the ROOT and FTPINTERNO flags. ROOT also implies
	    // internal FTP access.
	    prefs = getSharedPreferences("Valoresbtt", Context.MODE_PRIVATE);
	    root=prefs.getBoolean("ROOT", false);
	    ftpinterno=prefs.getBoolean("FTPINTERNO", false) || root;

	    // getExtras() is dereferenced with no check, so the caller must always start this activity
	    // with extras.
	    ftpmuni= getIntent().getExtras().getBoolean("MUNI", false);
	    
	    lvficheros   = (ListView)  findViewById(R.id.lvficheros);	    
	    imbcrearp    = (ImageButton)  findViewById(R.id.imbcrearp);
	    imbcrearpro  = (ImageButton)  findViewById(R.id.imbcrearpro);
	    imbcrearpob  = (ImageButton)  findViewById(R.id.imbcrearpob);
	    textView0    = (TextView) findViewById(R.id.textView0);
	    if (root) textView0.setTextColor(Color.RED);
	    textView0.setOnClickListener(this);
	    
	    imvtipo       = (ImageView)  findViewById(R.id.imvtipo);	    
	    sppais        = (Spinner)  findViewById(R.id.sppais);
	    spprovincia  = (Spinner)  findViewById(R.id.spprovincia);
	    sppoblacion  = (Spinner)  findViewById(R.id.sppoblacion);
	    imtvcalle    = (ImageView) findViewById(R.id.imtvcalle);	    
		imbaceptar   = (ImageButton)  findViewById(R.id.imbaceptar);
		lficheros    = (LinearLayout)  findViewById(R.id.lficheros);
		lsubirftp    = (LinearLayout)  findViewById(R.id.lsubirftp);    
		// PAISFTP, PROVINCIAFTP and POBLACIONFTP should be strings, empty when there is nothing to
		// preselect, because later code calls compareTo on them.
		subirftp         = getIntent().getExtras().getBoolean("subirftp");
		fichero          = getIntent().getExtras().getString("RUTA");
		nombre           = getIntent().getExtras().getString("NOMBRE");
		tipofichero      = getIntent().getExtras().getString("tipofichero");
		pordefecto       = getIntent().getExtras().getBoolean("PORDEFECTO");
		PAISFTP          = getIntent().getExtras().getString("PAISFTP");
		PROVINCIAFTP     = getIntent().getExtras().getString("PROVINCIAFTP");
		POBLACIONFTP     = getIntent().getExtras().getString("POBLACIONFTP");
	
		// In browse mode the creation buttons get zero width as well as INVISIBLE so they take no
		// room. In upload or default mode the file list collapses to zero height and the upload
		// panel shows instead.
		if (!subirftp && !pordefecto){
			imbcrearp.getLayoutParams().width=0; 
			imbcrearpro.getLayoutParams().width=0; 
			imbcrearpob.getLayoutParams().width=0; 
			imbcrearp.setVisibility(View.INVISIBLE); 
			imbcrearpro.setVisibility(View.INVISIBLE); 
			imbcrearpob.setVisibility(View.INVISIBLE); 
		} else {
			lficheros.setVisibility(View.INVISIBLE);
			lficheros.getLayoutParams().height=0;
			lsubirftp.setVisibility(View.VISIBLE);
			if (pordefecto)
				textView0.setText(getString(R.string.pordefecto));
			else textView0.setText(getString(R.string.subirftp));
		}	

		
		// tipofichero must parse as an integer. Values 1 to 19 choose the type icon, and any other
		// value leaves the icon unset.
		switch (Integer.valueOf(tipofichero)){
		case 1: imvtipo.setBackgroundResource(R.drawable.r_senderismo);
		break;
		case 2: imvtipo.setBackgroundResource(R.drawable.r_btt);
		break;
		case 3: imvtipo.setBackgroundResource(R.drawable.r_rutasmotociclismo);
		break;
		case 4: imvtipo.setBackgroundResource(R.drawable.r_coche);
		break;
		case 5: imvtipo.setBackgroundResource(R.drawable.r_alpinismo);
		break;
		case 6: imvtipo.setBackgroundResource(R.drawable.r_caballo);
		break;
		case 7: imvtipo.setBackgroundResource(R.drawable.r_carreramontana);
		break;
		case 8: imvtipo.setBackgroundResource(R.drawable.r_ciclismo);
		break;
		case 9: imvtipo.setBackgroundResource(R.drawable.r_cicloturismo);
		break;
		case 10: imvtipo.setBackgroundResource(R.drawable.r_corriendo);
		break;
		case 11: imvtipo.setBackgroundResource(R.drawable.r_esquifondo);
		break;
		case 12: imvtipo.setBackgroundResource(R.drawable.r_esquimontana);
		break;
		case 13: imvtipo.setBackgroundResource(R.drawable.r_piraguismo);
		break;
		case 14: imvtipo.setBackgroundResource(R.drawable.r_quad);
		break;
		case 15: imvtipo.setBackgroundResource(R.drawable.r_raquetas);
		break;
		case 16: imvtipo.setBackgroundResource(R.drawable.r_rutasapie);
		break;
		case 17: imvtipo.setBackgroundResource(R.drawable.r_todoterreno);
		break;
		case 18: imvtipo.setBackgroundResource(R.drawable.r_vela);
		break;
		case 19: imvtipo.setBackgroundResource(R.drawable.r_handbike);
		break;default: break;
		}

		// The progress dialog appears only above API 10. On older versions esperar0 stays null, so
		// every cerrarEsperar call does nothing.
		if (android.os.Build.VERSION.SDK_INT > 10){
			esperar(getString(R.string.conectandoservi));
		} 
		// Connects and lists the countries. That task's onPostExecute selects a country, which
		// sets off the province, town and file cascade.
		new Connection_ftpclient().execute();			

		imvtipo.setOnClickListener(this);
		imbaceptar.setOnClickListener(this);
		imbcrearp.setOnClickListener(this);
		imbcrearpro.setOnClickListener(this);
		imbcrearpob.setOnClickListener(this);
		
		// Control de click en los spinner
		sppais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A new country clears every lower level and refreshes the adapters first, so no stale
			// province or town stays selected while the province list loads.
			public void onItemSelected(AdapterView<?> arg0, View arg1,int posicion, long arg3){
				vpais= lista_pais.get(posicion);
				vprovincia="";
				vpoblacion="";
				lista_provincia.clear();
				lista_poblacion.clear();
				datos.clear();
				adaptador_provincia.notifyDataSetChanged();
				adaptador_poblacion.notifyDataSetChanged();
				adaptador.notifyDataSetChanged();
				// For non-root users, countries matching either reserved name hide the province
				// and town buttons (4 = INVISIBLE, 0 = VISIBLE), so nothing can be created inside
				// them.
				if (!root && ((vpais.toUpperCase().trim().indexOf("TRANSEQUIA")!=-1) || (vpais.toUpperCase().trim().indexOf("SELENIKA")!=-1))){
					imbcrearpro.setVisibility(4);
					imbcrearpob.setVisibility(4);
				} else {
					imbcrearpro.setVisibility(0);
					imbcrearpob.setVisibility(0);				
				}
				if (android.os.Build.VERSION.SDK_INT > 10){
					esperar(getString(R.string.conectandoservi));
				} 
				new Connection_buscarprovincia2().execute(vpais);
			}
		    public void onNothingSelected(AdapterView<?> parent){};
	    });

		spprovincia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A new province clears the town and file lists before towns load.
			public void onItemSelected(AdapterView<?> arg0, View arg1,int posicion, long arg3){
				vprovincia = lista_provincia.get(posicion);
				vpoblacion="";
				lista_poblacion.clear();
				datos.clear();
				adaptador_poblacion.notifyDataSetChanged();
				adaptador.notifyDataSetChanged();
				// In upload or default mode with contador below 10, no towns are fetched. Only the
				// wait dialog is closed.
				if ((subirftp || pordefecto) && contador<10){
					cerrarEsperar();
				} else {
					if (android.os.Build.VERSION.SDK_INT > 10){
						esperar(getString(R.string.conectandoservi));
					} 
					new Connection_buscarpoblacion2().execute(vpais,vprovincia);
				}
			}
		    public void onNothingSelected(AdapterView<?> parent){};
	    });
		
		sppoblacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Choosing a town loads its files in browse mode only. Upload and default modes just
			// record vpoblacion for the accept button.
			public void onItemSelected(AdapterView<?> arg0, View arg1,int posicion, long arg3){
				vpoblacion = lista_poblacion.get(posicion);
				datos.clear();
				adaptador.notifyDataSetChanged();
				if (!subirftp && !pordefecto){
					if (android.os.Build.VERSION.SDK_INT > 10){
						esperar(getString(R.string.conectandoservi));
					} 
					new Connection_buscarficheros().execute(vpais,vprovincia,vpoblacion);
				}
			}
		    public void onNothingSelected(AdapterView<?> parent){};
	    });		

		// Asks to download only when no file action is pending. The dialog's cancel button or the
		// download's onPostExecute puts the lock back to -1.
		lvficheros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 if (posicion_fichero==-1){
		    	 posicion_fichero=position;
		         Preguntarbajar();
				 }
		    }
		});		
		// Root only: takes the lock and asks for a key (request 80) before any delete. Returning
		// true consumes the long press, so no tap follows it.
		lvficheros.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
       			if (root && posicion_fichero==-1){
       				posicion_fichero=position;
	 		        Intent i= new Intent (Listaftp.this, GuardarNombre.class);
			        Bundle b = new Bundle();
			        b.putString("nombre", "");
			        i.putExtras(b);
			        startActivityForResult(i,80);	 
       			}
                return true;
            }
        });		
		// MUNI mode hides all location controls and lists the working folder directly with empty
		// arguments. On recent Android, execute() runs tasks one after another, so this listing
		// follows the connection task that set up ftpClient.
		if (ftpmuni){
			imvtipo.setBackgroundResource(R.drawable.maxdist);
			imbcrearp.setVisibility(View.GONE);
			imbcrearpro.setVisibility(View.GONE);
			imbcrearpob.setVisibility(View.GONE);			
			sppais.setVisibility(View.GONE);	    
		    spprovincia.setVisibility(View.GONE);
		    sppoblacion.setVisibility(View.GONE);
			new Connection_buscarficheros().execute("","","");
		}
			
		imtvcalle.setOnClickListener(this);
		lista_fichero_indice.clear();	    
		// These paths end in "/", and file names are appended to them directly.
		path	  = util.DameDirectorioPrincipal(this)+"/GPX/"+tipofichero+"/";
		pathpdi = util.DameDirectorioPrincipal(this)+"/PDI/"+tipofichero+"/";				
		
		// The adapters wrap the lists themselves, not copies. The lists must therefore change only
		// on the UI thread, followed by notifyDataSetChanged.
		adaptador_pais = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista_pais);
		adaptador_pais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sppais.setAdapter(adaptador_pais);

		adaptador_provincia = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista_provincia);
		adaptador_provincia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spprovincia.setAdapter(adaptador_provincia);

		adaptador_poblacion = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista_poblacion);
		adaptador_poblacion.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sppoblacion.setAdapter(adaptador_poblacion);
		
		
		adaptador  = new AdaptadorVisual(this);
		lvficheros.setAdapter(adaptador);

		// A failure to open is recorded through crearincidencia with a timestamp plus the
		// exception text, and the screen stays open.
		try {
			bd.abrir();
		} catch (Exception e){
			bd.crearincidencia(util.DameFechaHoraActual("yyyyMMdd_HHmmss"), "abrir", e.toString());
			e.printStackTrace();
		}
		
	} // Fin onCreate
    /**
     * Opens the name prompt with an empty name. onActivityResult (request 90) appends the entered
     * name to the RutaCarpetaNueva prefix set by the button that called this.
     */
    private void CrearCarpeta(){
        Intent i= new Intent (Listaftp.this, GuardarNombre.class);
        Bundle b = new Bundle();
        b.putString("nombre", "");
        i.putExtras(b);
        startActivityForResult(i,90);	
	}
    // ********************************************************************************************************
    // Cerrar el PopUp
    private void cerrarEsperar(){
		// Cancels the dialog and clears the field so the next esperar can open a new one. With no
		// dialog open it does nothing.
		if( esperar0 != null ){
			esperar0.cancel();
			esperar0= null;
		}       
	}  // Fin cerrarEsperar

    // *************************************************************************************************************
    // Abrir un PopUp con mensaje 
    private void esperar(String mensaje){
		if( esperar0 == null ){
			try{
				DialogInterface.OnCancelListener cancelar= new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog){
						dialog.cancel();           
					} 
				};          	
				esperar0 = ProgressDialog.show(this,getString(R.string.esperardatos), mensaje, true, false, cancelar);
			}catch( Exception e ) {
				e.printStackTrace();
			}
		} 		
    } // Fin esperar
    // **********************************************************************************************************************
    public String dameSoloNombre(String direccion){
    	while (direccion.indexOf("/")!=-1){
    		direccion=direccion.substring(direccion.indexOf("/")+1,direccion.length());
    	}
    	return direccion;
    }
    // Nombre de fichero sin separadores de directorio ni referencias a carpetas
    private static boolean esNombreSimple(String nombre){
    	// For example, "ruta.gpx" passes, while "", ".", "..", "x/y" and "x\y" fail. Server names
    	// are checked with this before they are used to build local paths.
    	return nombre!=null && nombre.length()>0 && !nombre.equals(".") && !nombre.equals("..")
    			&& nombre.indexOf('/')==-1 && nombre.indexOf('\\')==-1;
    }
    
    /**
     * Taps on imtvcalle also arrive here, but they match no case and do nothing.
     */
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.textView0:
           	// Hidden switch: after 40 header taps, internal FTP access is stored for later visits.
           	especial=especial+1;
           	if (!ftpinterno && especial>=40){
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("FTPINTERNO", true);
				editor.commit();        			
           	}
           	contador=contador+1;
           break;
    	case R.id.imbcrearp:{
    		// Country folders are created straight under the type folder, so the prefix is empty.
    		tipocb=0;
			RutaCarpetaNueva="";
			CrearCarpeta();
            break;
    	}
    	case R.id.imbcrearpob:{
    		tipocb=2;
			// Town prefix: with vpais "ES" and vprovincia "Norte", entering "Villa" creates
			// "ES/Norte/Villa".
			RutaCarpetaNueva=vpais+"/"+vprovincia+"/";
			CrearCarpeta();
            break;
    	}
    	case R.id.imbcrearpro:{
    		tipocb=1;
			RutaCarpetaNueva=vpais+"/";
			CrearCarpeta();
            break;
    	}
        case R.id.imbaceptar:
            // All three levels must be chosen even in default mode. If a province has no towns,
            // vpoblacion stays "" and accept is refused.
            if (vpais.compareTo("")==0 || vprovincia.compareTo("")==0 || vpoblacion.compareTo("")==0){
               Toast.makeText(this, getString(R.string.llenartodo), Toast.LENGTH_LONG).show();
            } else if (pordefecto){
	    		// Default mode returns the chosen location to the caller and closes without any
	    		// transfer.
	    		Bundle bundle = new Bundle();
	    		bundle.putString("PAIS", vpais);
	    		bundle.putString("PROVINCIA", vprovincia);
	    		bundle.putString("POBLACION", vpoblacion);     	    		
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
        		finish();
            } else {
            	// Preguntar si quiere subir el fichero por FTP
            	PreguntarSubir();
            }
        	break;
        case R.id.imvtipo:
		  	conta++;
		  	
		  	// Three icon taps open the name screen in password mode. The key is checked under
		  	// request 100.
		  	if (conta>=3){
		        Intent i= new Intent (Listaftp.this, GuardarNombre.class);
		        Bundle b = new Bundle();
		        b.putString("nombre", "");
		        b.putBoolean("password", true);
		        i.putExtras(b);
		        startActivityForResult(i,100);	    		  		
		  		conta=0;
		  	}
		  	break;
        } // fin del switch		
	} // Fin OnClick

    /**
     * Back goes through cerrar so the shared connection is dropped before the screen finishes.
     */
    @Override
    public void onBackPressed(){
    	cerrar();
    	return;
    }
    /**
     * Disconnects the shared client only if it exists and is connected, then finishes. Every path
     * that ends the screen calls this.
     */
    private void cerrar(){  
		try {
			if (ftpClient!=null){
				if (ftpClient.isConnected())
					ftpClient.disconnect();
			}
			finish();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	// *******************************************************************************************************************			
	// *******************************************************************************************************************
    // Confirmar la subida del fichero por FTP
	public void PreguntarSubir(){
	  // Confirming uploads fichero under the name nombre into the selected location. Cancelling
	  // only closes the dialog.
	  final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setTitle(getString(R.string.titulosalir) );
	  builder.setMessage(getString(R.string.subirftp));
	  builder.setCancelable(false);
  
	  builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
			if (android.os.Build.VERSION.SDK_INT > 10){
				esperar(getString(R.string.subiendo));
			}
		  	new Connection_subir_ftp().execute(Utilidades.dirftp,Utilidades.usuario,Utilidades.password,fichero,nombre); 
	  }
	  });
	  builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int id) {
	
	      }
	  });	
	  AlertDialog alert = builder.create();
	  alert.show();
	}	
	/**
	 * Confirming downloads the locked file into path and pathpdi. Cancelling puts the lock back to
	 * -1 so another file can be tapped.
	 */
	public void Preguntarbajar(){
	  final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setTitle(getString(R.string.titulosalir) );
	  builder.setMessage(getString(R.string.bajarftp));
	  builder.setCancelable(false);
  
	  builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
			if (android.os.Build.VERSION.SDK_INT > 10){
				esperar(getString(R.string.descargando));
			} 
          	// Argument order as read by Connection_ftp: host, user, password, file name, full
          	// server path, local GPX folder, local PDI folder.
          	new Connection_ftp().execute(Utilidades.dirftp,Utilidades.usuario,Utilidades.password,datos.get(posicion_fichero).getnombre(),datos.get(posicion_fichero).getruta(),path,pathpdi); 
	  }
	  });
	  builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int id) {
		    	posicion_fichero=-1;
	      }
	  });	
	  AlertDialog alert = builder.create();
	  alert.show();
	}
	/**
	 * Runs after the delete key is accepted. Cancelling releases the lock, and confirming deletes
	 * without a progress dialog.
	 */
	public void Preguntareliminar(){
	  final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  builder.setTitle(getString(R.string.titulosalir) );
	  builder.setMessage(getString(R.string.eliminar));
	  builder.setCancelable(false);
  
	  builder.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
		  	new Connection_ftpeliminar().execute(Utilidades.dirftp,Utilidades.usuario,Utilidades.password,datos.get(posicion_fichero).getnombre(),datos.get(posicion_fichero).getruta()); 
		}
	  });
	  builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int id) {
		    	posicion_fichero=-1;
	      }
	  });	
	  AlertDialog alert = builder.create();
	  alert.show();
	}

    /**
     * Request 90 creates a folder, 80 checks the delete key and 100 checks the key that unlocks
     * restricted files. ACCION 0 means the user confirmed the name screen.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	
    	if (requestCode ==90){
	        if (resultCode == RESULT_OK){
	        	Bundle extras = data.getExtras();
	        	Integer accion=extras.getInt("ACCION");
	        	nombreDirectorio=extras.getString("directorio");
	        	// Empty names are ignored, and names containing either reserved word are dropped
	        	// silently without contacting the server.
	        	if (accion==0 && !nombreDirectorio.equals("")){   
					 if (nombreDirectorio.toUpperCase().trim().indexOf("SELENIKA")==-1 && nombreDirectorio.toUpperCase().trim().indexOf("TRANSEQUIA")==-1){
		        		RutaCarpetaNueva=RutaCarpetaNueva+nombreDirectorio;
		        		new Connection_ftpclientCrearDir().execute();
			        }
	        	}
			}
    	} else if (requestCode==80){
	        // A dismissed or wrong key releases the lock so the list reacts to taps again.
	        if (data != null){
				Bundle extras = data.getExtras();
				String claveintroducida=extras.getString("nombre");
				Integer accion=extras.getInt("ACCION");
				// The expected key is built from today's date in yyyyMMdd form, so it changes
				// every day.
				String claveentrada="null/"+util.DameFechaHoraActual("yyyyMMdd")+"PLACEHOLDER.gpx";
				if (accion==0 && claveintroducida.compareTo(claveentrada)==0) {
					Preguntareliminar();
				} else posicion_fichero=-1;
	        } else posicion_fichero=-1;
    	} else if (requestCode==100){
	        if (data != null){
				Bundle extras = data.getExtras();
				String claveintroducida=extras.getString("nombre");
				// This key depends only on the current year.
				String claveentrada="null/"+util.DameFechaHoraActual("yyyy")+".gpx";
				if (extras.getInt("ACCION")==0 && claveintroducida.compareTo(claveentrada)==0) {
					cargarvoluntarios=true;
					// Reloads the current location so the unlocked files appear. Upload and
					// default modes have no file list to reload.
					if (!subirftp && !pordefecto){
						new Connection_buscarficheros().execute(vpais,vprovincia,vpoblacion);
					}
				}
	        }
    	}
    }	
    // ******************************************************************************************************************** 
	  // Enviar Mail avisando del error, si lo hay
    public class EnviarMailFallo extends AsyncTask<String, Float, Integer> {
     	/**
     	 * Sends the error text with a timestamp by email using the ParametrosMail settings. Any
     	 * send failure is kept in error and is never shown to the user.
     	 */
     	public String error="";  
        protected Integer doInBackground(String... dato) {            
           	if (!isCancelled()){
             	GmailSender sender = new GmailSender(ParametrosMail.cuenta,ParametrosMail.password);
        	   	String cuerpo="";
        	   	try {
        	   		cuerpo=ParametrosMail.cuerpo+" : "+dato[0]+"\n\n\n\n"+util.DameFechaHoraActual("dd/MM/yyyy HH:mm:ss");
        	   		sender.sendMail(ParametrosMail.asunto,cuerpo,ParametrosMail.cuenta,ParametrosMail.mail);
        	   		error=sender.error;
        	   	} catch (Exception e) {
        	   		error=e.getMessage().toString();
        		   } 
        	} 
           	return null;
        }
        protected void onPostExecute(Integer result){
        }
    } 	

	// ************************************************************************************************************************	
	// Crear Carpeta Pais, Provincia o Poblacion segun lo que el usuario entre
    private class Connection_ftpclientCrearDir extends AsyncTask<String, Float, Integer> {
		/**
		 * Uses its own FTPClient rather than the shared one, and disconnects it in onPostExecute.
		 */
		String error="";  
		int reply=0;
		FTPClient ftpClient;
		Boolean valor=false;
		protected Integer doInBackground(String... dato) {
    	   	if (!isCancelled()){
    	   		try {	
    			    ftpClient = new FTPClient();
    			    ftpClient.setControlEncoding("UTF-8");    		  
    			    if (Utilidades.piso) ftpClient.connect(InetAddress.getByName(Utilidades.dirftp),Utilidades.puerto);    			    	
    			    else ftpClient.connect(InetAddress.getByName(Utilidades.dirftp));   	
    			    // If the first login's reply is not a positive completion, the same user is
    			    // tried once more with the second password.
    			    ftpClient.login(Utilidades.usuario,Utilidades.password);    				

    	        	ftpClient.setControlKeepAliveTimeout(500);	
    			    reply = ftpClient.getReplyCode();
    			    if (!FTPReply.isPositiveCompletion(reply)) {   // Si no conecta vuelta a intentar
    		     	        ftpClient.login(Utilidades.usuario,Utilidades.password2);
    		     	       ftpClient.setControlKeepAliveTimeout(500);	
    			    }

    		        // makeDirectory is tried first with an absolute path. For example, the working
    		        // folder "/RUTAS2/2" plus "/" plus "ES/Norte/Villa". If that fails, it retries
    		        // without the slash.
    		        ftpClient.changeWorkingDirectory("RUTAS2/"+tipofichero+"/");	
    		        
    		        valor = ftpClient.makeDirectory( ftpClient.printWorkingDirectory() + "/" + RutaCarpetaNueva);
    		        if (!valor)
    		        	valor = ftpClient.makeDirectory( ftpClient.printWorkingDirectory() + RutaCarpetaNueva);
    		
    			} catch (SocketException e) {
				       error=e.getMessage();
    				 e.printStackTrace();
    			} catch (UnknownHostException e) {
 				       error=e.getMessage();
    				   e.printStackTrace();
    		    } catch (IOException e) {
				       error=e.getMessage();
    		    	e.printStackTrace();
    		    }
    	    }
            return 0;
        }
        /**
         * On success, the new name goes into the matching list, the list is re-sorted and the new
         * entry is selected. That selection fires the spinner listener, which reloads the next
         * level down.
         */
        protected void onPostExecute(Integer result) {
        	if (error.compareTo("")!=0){
        	     new EnviarMailFallo().execute(error);
        	     if (root)Toast.makeText(Listaftp.this, getString(R.string.errorservidor)+" ... "+error, Toast.LENGTH_LONG).show();
        	     else Toast.makeText(Listaftp.this, getString(R.string.errorservidor), Toast.LENGTH_LONG).show();  
        	} else {
        		if (valor){
        			if (tipocb==0){
        				lista_pais.add(nombreDirectorio);
        				Collections.sort(lista_pais);
        				vpais=nombreDirectorio;
        				sppais.setSelection(lista_pais.indexOf(nombreDirectorio));
        				adaptador_pais.notifyDataSetChanged();
        			} else  if (tipocb==1){
        				lista_provincia.add(nombreDirectorio);
        				Collections.sort(lista_provincia);
        				vprovincia=nombreDirectorio;
        				spprovincia.setSelection(lista_provincia.indexOf(nombreDirectorio));
        				adaptador_provincia.notifyDataSetChanged();
        			}
        			else if (tipocb==2){
        				lista_poblacion.add(nombreDirectorio);
        				vpoblacion=nombreDirectorio;
        				Collections.sort(lista_poblacion);
        				sppoblacion.setSelection(lista_poblacion.indexOf(nombreDirectorio));
        				adaptador_poblacion.notifyDataSetChanged();
        			}
        		}
        	}
        	try {
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}

        }
     } // Fin Connection_ftpclientCrearDir
	// ************************************************************************************************************************	
	// Descargar Los Paises del Servidor FTP al Spinner
    private class Connection_ftpclient extends AsyncTask<String, Float, Integer> {
		/**
		 * avisoerror means the type folder could not be entered. Like a thrown error, it triggers
		 * the email report and the toast.
		 */
		String  error="";  
		int reply=0;
		Boolean avisoerror=false;
		ArrayList<String> paises=new ArrayList<String>();	// Las listas de los adaptadores solo cambian en onPostExecute, en el hilo de la pantalla
    		
		protected Integer doInBackground(String... dato) {
    	   	if (!isCancelled()){
    	   		try {
    			    // Stored in the activity field, so every later task sees this connection.
    			    ftpClient = new FTPClient();
    			    ftpClient.setControlEncoding("UTF-8");    		  
    			    if (Utilidades.piso) ftpClient.connect(InetAddress.getByName(Utilidades.dirftp),Utilidades.puerto);    			    	
    			    else ftpClient.connect(InetAddress.getByName(Utilidades.dirftp));   	
    			    ftpClient.login(Utilidades.usuario,Utilidades.password);    				

    	        	ftpClient.setControlKeepAliveTimeout(500);	
    			    reply = ftpClient.getReplyCode();
    			    if (!FTPReply.isPositiveCompletion(reply)) {   // Si no conecta vuelta a intentar
    				    	        	// Passive mode is also set before the retry login, once
    				    	        	// the first login's reply was not positive.
    				    	        	ftpClient.enterLocalPassiveMode();
    		     	        ftpClient.login(Utilidades.usuario,Utilidades.password2);
    		     	       ftpClient.setControlKeepAliveTimeout(500);	
    			    }

    			    if (ftpmuni)  ftpClient.changeWorkingDirectory("RUTAS2/MUNI/");		    				      // Abro el directorio inicial
    			    else ftpClient.changeWorkingDirectory("RUTAS2/"+tipofichero+"/");		    				      // Abro el directorio inicial

        			paises.clear();			    

    				reply = ftpClient.getReplyCode();			    				
    	        	// The reply code read here comes from changeWorkingDirectory. Passive mode is
    	        	// set before listing because listings open a data connection.
    	        	ftpClient.enterLocalPassiveMode();
    			    if(FTPReply.isPositiveCompletion(reply)){
    			        FTPFile[] files = ftpClient.listDirectories("");
        			    paises.clear(); 				    

    			        for(int i = 0; i < files.length; i++){
    			        	vpais=files[i].getName().toString();

    			        	// The folders rutademo, voice and Privada are never offered. Temporary
    			        	// folders need ftpinterno, and non-root uploads also skip the two
    			        	// reserved folders.
    			        	if (vpais.compareTo("rutademo")!=0 && vpais.compareTo("voice")!=0 && vpais.compareTo("Privada")!=0) {
    			        		// Las carpetas temporales solo con ftp interno; al subir sin ser root se omiten las carpetas reservadas
				    			if(	( ftpinterno || (!ftpinterno && vpais.indexOf("T_E_M_P_O_R_A_L")==-1)) && 
			    				 	   (!subirftp || (root) || (subirftp && (vpais.toUpperCase().trim().indexOf("TRANSEQUIA")==-1) && (vpais.toUpperCase().trim().indexOf("SELENIKA")==-1))))  
 		            				paises.add(vpais); 
    		            	}
    			        }	
    			        Collections.sort(paises);
    			    } else avisoerror=true;
    			} catch (SocketException e) {
				       error=e.getMessage();
    				 e.printStackTrace();
    			} catch (UnknownHostException e) {
 				       error=e.getMessage();
    				   e.printStackTrace();
    		    } catch (IOException e) {
				       error=e.getMessage();
    		    	e.printStackTrace();
    		    }
    	    }
            return 0;
        }
        /**
         * Preselects PAISFTP when given, otherwise a country whose name matches util.DameIdioma.
         * If neither applies, the dialog closes because no selection will continue the cascade.
         */
        protected void onPostExecute(Integer result) {
        	if (error.compareTo("")!=0 || avisoerror){
        	     new EnviarMailFallo().execute(error);
        	     if (!avisoerror) error=" ... "+error;
           		 if (root)Toast.makeText(Listaftp.this, getString(R.string.errorservidor)+error, Toast.LENGTH_LONG).show();
        		 else 	Toast.makeText(Listaftp.this, getString(R.string.errorservidor), Toast.LENGTH_LONG).show();
        		 cerrarEsperar();
        	}
        	lista_pais.clear();
        	lista_pais.addAll(paises);
        	if (PAISFTP.compareTo("")!=0) sppais.setSelection(lista_pais.indexOf(PAISFTP));
        	else if (lista_pais.size()>0 && lista_pais.indexOf(util.DameIdioma(Listaftp.this))>=0) sppais.setSelection(lista_pais.indexOf(util.DameIdioma(Listaftp.this)));
        	else  cerrarEsperar();
        	adaptador_pais.notifyDataSetChanged();
        }
     } // Fin Connection_ftpclient	 	
	// ********************************************************************************************************************	    
	// Descargar las Provincias del servidor FTP al Spinner
    private class Connection_buscarprovincia2 extends AsyncTask<String, Float, Integer> {
		/**
		 * Collects province names off the UI thread. Only onPostExecute copies them into
		 * lista_provincia.
		 */
		String  error="";  
		ArrayList<String> provincias=new ArrayList<String>();	// Las listas de los adaptadores solo cambian en onPostExecute, en el hilo de la pantalla
		protected Integer doInBackground(String... g) {
    	   	if (!isCancelled()){
            	try {
                  	vprovincia="";
                  	vpoblacion="";
            		
                	String dirbusq=g[0];

					if ((subirftp || pordefecto) && contador<10)  provincias.add("uploads");
					else {
	        			// The path is relative to the type folder entered by Connection_ftpclient,
	        			// for example "ES".
	        			FTPFile[] files = ftpClient.listDirectories(dirbusq);    
	        			cTProvi=files.length;
					
	        			if(cTProvi>0){
	        				for(int i = 0; i < files.length; i++){
	        					if(ftpinterno || (!ftpinterno && files[i].getName().toString().indexOf("T_E_M_P_O_R_A_L")==-1))	
	        						provincias.add(files[i].getName().toString());  
	        				}	        				
	        			}
					}
	        			
	        		Collections.sort(provincias);
            	} catch (SocketException e) {
				       error=e.getMessage();
    				e.printStackTrace();
    			} catch (UnknownHostException e) {
 				       error=e.getMessage();
    				  e.printStackTrace();
    		    } catch (IOException e) {
				       error=e.getMessage();
    		    	e.printStackTrace();
    		    }
    	    }
            return 0;
        }
        protected void onPostExecute(Integer result) {
        	if (error.compareTo("")!=0){
        	     new EnviarMailFallo().execute(error);
           		 if (root)Toast.makeText(Listaftp.this, getString(R.string.errorservidor)+" ... "+error, Toast.LENGTH_LONG).show();
        		 else   Toast.makeText(Listaftp.this, getString(R.string.errorservidor), Toast.LENGTH_LONG).show();
        	} 
    		datos.clear();
    		lista_poblacion.clear();
    		lista_provincia.clear();
    		lista_provincia.addAll(provincias);
    		adaptador.notifyDataSetChanged();
    		adaptador_poblacion.notifyDataSetChanged();
        	// With no provinces or with an error, no province selection will follow to close the
        	// dialog, so it closes here. Otherwise it stays open for the next level.
        	if (lista_provincia.size()==0 || error.compareTo("")!=0) cerrarEsperar();   
        	// PROVINCIAFTP is applied only when the list is not empty. Selecting it starts the
        	// town task through the listener.
        	if (lista_provincia.size()>0 && PROVINCIAFTP.compareTo("")!=0) spprovincia.setSelection(lista_provincia.indexOf(PROVINCIAFTP));
        	
        	adaptador_provincia.notifyDataSetChanged();
        }
     } // Fin Connection_buscarprovincia2
	// ******************************************************************************************************************** 
	// Descargar Todas las Poblaciones del servidor FTP al Spinner
    private class Connection_buscarpoblacion2 extends AsyncTask<String, Float, Integer> {
		/**
		 * Lists towns under "country/province". NOTAS_ folders are left out; these are the note
		 * folders an upload creates beside a route.
		 */
		String  error="";  
		ArrayList<String> poblaciones=new ArrayList<String>();	// Las listas de los adaptadores solo cambian en onPostExecute, en el hilo de la pantalla
		protected Integer doInBackground(String... g) {
    	   	if (!isCancelled()){
            	try {
                  	vpoblacion="";
                	String dirbusq=g[0];
        			String dirbusq1=g[1];    			
                	
        			FTPFile[] files = ftpClient.listDirectories(dirbusq+"/"+dirbusq1);    			
        			// A province with no subfolders holds its route files directly. The file
        			// listing then starts with an empty town, which builds the path
        			// country/province.
        			if (files.length==0){   // Si no hay poblaciones directamente los ficheros gpx
        				vpoblacion="";
        				if (!subirftp && !pordefecto){
        					new Connection_buscarficheros().execute(vpais,vprovincia,vpoblacion);
        				}
        			} else {
	    				Boolean avisopor=false;
	
	        			if(files.length>0){
	        				for(int i = 0; i < files.length; i++){
			            		if(ftpinterno || (!ftpinterno && files[i].getName().toString().indexOf("T_E_M_P_O_R_A_L")==-1)){   
			            			if (files[i].getName().toString().indexOf("NOTAS_")==-1)
			            				poblaciones.add(files[i].getName().toString());   			            		
			            		}
	        				}
	           				// Also falls back to the province's files when every subfolder was
	           				// filtered out (temporary or NOTAS_).
	           				if(poblaciones.size()==0) { // Si no hay poblaciones validas mostrar los ficheros de la provincia
		        				vpoblacion="";
		        				if (!subirftp && !pordefecto)
		        					new Connection_buscarficheros().execute(vpais,vprovincia,vpoblacion);
	                  		}
	                	}
	        			}
	        			Collections.sort(poblaciones);
        			
            	} catch (SocketException e) {
				       error=e.getMessage();
    				e.printStackTrace();
    			} catch (UnknownHostException e) {
 				       error=e.getMessage();
    				  e.printStackTrace();
    		    } catch (IOException e) {
				       error=e.getMessage();
    		    	e.printStackTrace();
    		    }
    	    }
            return 0;
        }
        protected void onPostExecute(Integer result) {
        	if (error.compareTo("")!=0){
          	     new EnviarMailFallo().execute(error);
           		 if (root)Toast.makeText(Listaftp.this, getString(R.string.errorservidor)+" ... "+error, Toast.LENGTH_LONG).show();
        		 else   Toast.makeText(Listaftp.this, getString(R.string.errorservidor), Toast.LENGTH_LONG).show();
        		cerrarEsperar();
        	}
    		datos.clear();
    		lista_poblacion.clear();
    		lista_poblacion.addAll(poblaciones);
    		adaptador.notifyDataSetChanged();
        	if (lista_poblacion.size()==0 || error.compareTo("")!=0) cerrarEsperar();
        	
           	if (lista_poblacion.size()>0 && POBLACIONFTP.compareTo("")!=0) sppoblacion.setSelection(lista_poblacion.indexOf(POBLACIONFTP));
        	adaptador_poblacion.notifyDataSetChanged();
        	// Upload and default modes never reach the file listing, which would otherwise close
        	// the dialog, so it is closed here.
        	if (subirftp || pordefecto) cerrarEsperar();
        }
     } // Fin Connection_buscarpoblacion2		
	// *********************************************************************************************************************		
	// Listar los ficheros de ruta del servidor FTP
    private class Connection_buscarficheros extends AsyncTask<String, Float, Integer> {
		/**
		 * Builds the folder to list and keeps route files whose names pass esNombreSimple. In MUNI
		 * mode .mu files are also kept, and temporary folders do not apply there.
		 */
		String  error="";  
		InputStream stream;
		ArrayList<Listaficheros> ficheros=new ArrayList<Listaficheros>();	// Las listas de los adaptadores solo cambian en onPostExecute, en el hilo de la pantalla
		protected Integer doInBackground(String... g) {
    	   	if (!isCancelled()){
            	try {
                	String dirbusq="";
                	String dirbusq2="";                	

                	if (!ftpmuni){
	        			dirbusq2=g[2];
	        			
	        			// With a town, the path comes from the arguments, e.g. "ES/Norte/Villa".
	        			// Without one it uses the vpais and vprovincia fields.
	        			if (dirbusq2.compareTo("")!=0) 
	        					dirbusq=  g[0]+ "/"+g[1]+"/"+ dirbusq2;
	        			else  dirbusq=vpais+ "/"+vprovincia;
                	}
				
        			// When the country and province are both empty and there is no town, dirbusq
        			// is "/", and nothing is listed rather than the server root. In MUNI mode
        			// dirbusq stays "", which lists the working folder.
        			if (dirbusq.compareTo("/")!=0){
	        			FTPFile[] files = ftpClient.listFiles(dirbusq);
		            	
	        	        for(int i = 0; i < files.length; i++){
	    	
	                    	String ff=files[i].getName().toString();
	                    	if (!esNombreSimple(ff)) continue;
	                    	// Extensions are matched by substring without regard to case, so
	                    	// "Ruta.GPX" and "ruta.gpx.old" both pass.
	                    	if ((ftpmuni && ff.toUpperCase().indexOf(".MU")!=-1) || ff.toUpperCase().indexOf(".GPX")!=-1 || ff.toUpperCase().indexOf(".TCX")!=-1 || ff.toUpperCase().indexOf(".KML")!=-1){	                    		
		                    	try {
		                    		if (ftpmuni){
		                    			// Builds the absolute server path later passed to
		                    			// retrieveFile and deleteFile, for example
		                    			// "/RUTAS2/2/ES/Norte/ruta.gpx".
		                    			RUTA=ftpClient.printWorkingDirectory()+"/"+ff;
		                    			
		                    		} else {
			                    		if (dirbusq2.compareTo("")==0)  RUTA=ftpClient.printWorkingDirectory()+"/"+g[0]+"/"+g[1]+"/"+ff;
		                       			else  RUTA=ftpClient.printWorkingDirectory()+"/"+g[0]+"/"+g[1]+"/"+g[2]+"/"+ff;
		                    		}
								} catch (IOException e) {
									e.printStackTrace();
								}
		                    	
		                    	String nombresinext=util.quitarext(ff);
		                    	String carpeta=RUTA.substring(0,RUTA.indexOf("/"+nombresinext))+"/";

                                // The listing does not read route statistics, so every entry
                                // carries placeholder values.
                                String kmtotales="-- KM",desnivel="--",altmin="--",altmax="--";
                                // For type 4, one reserved country folder hides files with a
                                // certain prefix until cargarvoluntarios is set by the key check.
                                if(tipofichero.equals("4") && vpais.toUpperCase().trim().indexOf("TRANSEQUIA")!=-1){
                                	// En esta carpeta los ficheros T2017_ solo se cargan con permiso
                                	if(cargarvoluntarios || (!cargarvoluntarios && ff.toUpperCase().trim().indexOf("T2017_")==-1) )
                                		ficheros.add(new Listaficheros(ff,RUTA ,kmtotales , desnivel ,altmin, altmax , "1")); // (Descripcion,Ruta)
                                } else 
                                	ficheros.add(new Listaficheros(ff,RUTA ,kmtotales , desnivel ,altmin, altmax , "1")); // (Descripcion,Ruta)
	                		} 
	                    }
        			}	    			
            	} catch (SocketException e) {
				       error=e.getMessage();
    				e.printStackTrace();
    			} catch (UnknownHostException e) {
 				       error=e.getMessage();
    				  e.printStackTrace();
    		    } catch (IOException e) {
				       error=e.getMessage();
    		    	e.printStackTrace();
    		    }
    	    }
            return 0;
        }
        protected void onPostExecute(Integer result) {
        	if (error.compareTo("")!=0){
          	     new EnviarMailFallo().execute(error);
           		 if (root)Toast.makeText(Listaftp.this, getString(R.string.errorservidor)+" ... "+error, Toast.LENGTH_LONG).show();
        		 else   Toast.makeText(Listaftp.this, getString(R.string.errorservidor), Toast.LENGTH_LONG).show();
        		cerrarEsperar();
        	}        	
			// Replaces datos on the UI thread, then closes the wait dialog whether or not the
			// listing failed.
			datos.clear();
			datos.addAll(ficheros);
        	adaptador.notifyDataSetChanged();
			cerrarEsperar();        		
        }
     } 	// Fin Connection_buscarficheros	
	// ********************************************************************************************************************
 	// Subir a FTP un fichero gpx
    private class Connection_subir_ftp extends AsyncTask<String, Float, Integer> {
		/**
		 * Uses the shared connection; the host, user and password arguments are not read. status
		 * is overwritten by each later store (the .inf, PDI and notes), so the final toast
		 * reflects the last transfer attempted.
		 */
		String error="";  
		boolean status=false;
		protected Integer doInBackground(String... g) {// g[0]=dirftp , g[1]=usuario , g[2]=password , g[3]=fichero , g[4]=nombre		  	      	
    	   	if (!isCancelled()){
    	   		try {
    	   		try {
    			    // If the last reply on the shared connection was not positive, nothing is
    			    // sent. status stays false and "not uploaded" is shown.
    			    if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode()))
    			    {
    			    }else {   			    	
    			    	
	         			// The destination is relative to the working type folder, for example
	         			// "ES/Norte/Villa/", or "ES/Norte/" when no town is chosen.
	         			String  destino=vpais+"/"+vprovincia+"/";
    		      	    if (vpoblacion.compareTo("")!=0)
            					destino=destino+vpoblacion+"/";
	
        			    FTPFile[] li = ftpClient.listFiles(destino);	        			    
    			    	Boolean existe=false;
    			    	// The name comparison ignores case, so an existing "Ruta.GPX" blocks
    			    	// uploading "ruta.gpx". In that case nothing is sent and status stays
    			    	// false.
    			    	for(int i = 0; i < li.length; i++) {
    			    		String nombreservidor=li[i].getName().toString();
    	  					if (nombreservidor.equalsIgnoreCase(g[4])){
    	  				       	existe=true;
    	  				       	break;
    	  					}
    					}
    			    	
    	        	    if (!existe){

        	        	    try {
        	            		FileInputStream fi = new FileInputStream (g[3]);
        			            status=ftpClient.storeFile( ftpClient.printWorkingDirectory()+"/"+destino+g[4], fi);							
						
        	            	    System.out.println(String.valueOf(status));	
        						fi.close();
        					} catch (Exception e1) {
        						e1.printStackTrace();
        					}
    	        	    	if (status) {
    	        	    		
    	        	    		/// subir file inf
    	        	    		File f = new File(g[3]);
    	        	    		String nombresinext=util.quitarext(f.getName());
    	    	                             	
    		                // The local folder of the upload is cut just before "/" plus the bare
    		                // name. This requires the file name to appear in its own path.
    		                String carpeta=g[3].substring(0, g[3].indexOf("/"+nombresinext))+"/";

    		                // A missing local .inf is first written from the route's tficheros
    		                // row. Single quotes in the name are doubled for the SQL literal. With
    		                // no row, the defaults of 0 km and type 1 are written.
    		                if (!util.ExisteFichero(carpeta+nombresinext+".inf")){
    			                int tipo=1;
    			                double km=0,dp=0,dn=0;
    			                String fini="",fin="",puntosinteres="";
    			                Cursor c=bd.Select(bd.GetSql(14)+" TIPO = " +tipofichero+" and NOMBRE = "+"'"+nombresinext.replace("'","''")+".gpx'");  // Busco la ruta de el fichero gpx en tficheros
    			                c.moveToFirst();
    			                if (!c.isAfterLast()){
   			                	km=c.getDouble(4);  //km,    			                	
	   			                dp=c.getDouble(5);   // Desnivel +  			                
		   			            dn=c.getDouble(6);  // Desnivel -
		   			            fini=c.getString(7);
   			                	fin=c.getString(14);
   			                	// A start value that sorts at or before " - ", for example "",
   			                	// gets the end value joined as "start - end".
   			                	if (fini.compareTo(" - ")<=0 && fin.compareTo("")!=0) {
   			                		fini=fini+" - "+fin;
   			                	}
		   			            tipo=c.getInt(8);
	   			                puntosinteres=c.getString(9);
    			                }
    				            util.grabarINF1(String.valueOf(km),fini,String.valueOf(dp),String.valueOf(dn),String.valueOf(tipo),puntosinteres,carpeta+nombresinext+".inf");
    		                }
    						FileInputStream fi;
    		        	    try {
								 fi = new FileInputStream (carpeta+nombresinext+".inf");
								 status=ftpClient.storeFile( ftpClient.printWorkingDirectory()+"/"+destino+nombresinext+".inf", fi);	
								 System.out.println(String.valueOf(status));	
								 fi.close();
							} catch (Exception e1) {
								e1.printStackTrace();
							}    		
				            
    		        	    // Subir los PDI 
    		        	    if (util.ExisteFichero(pathpdi+util.quitarext(g[4])+"/"+util.quitarext(g[4])+ ".pdi")){
        		                try {
        		                	ftpClient.makeDirectory( ftpClient.printWorkingDirectory() + "/" + destino + "/NOTAS_"+util.quitarext(g[4])+"/");
        		            		fi = new FileInputStream (pathpdi+util.quitarext(g[4])+"/"+util.quitarext(g[4])+ ".pdi");
        				            status=ftpClient.storeFile( ftpClient.printWorkingDirectory()+"/"+destino+util.quitarext(g[4])+".pdi", fi);							
        				            System.out.println(String.valueOf(status));	
        							fi.close();
        							if (new File(pathpdi+util.quitarext(g[4])+"/NOTAS").exists()){ 
	        		            		final File []ficheros0 = new File(pathpdi+util.quitarext(g[4])+"/NOTAS").listFiles();
	        		            		for(int ii=0; ii < ficheros0.length; ii++) {
	        		            			fi = new FileInputStream (ficheros0[ii].getAbsoluteFile().toString());
	                					    ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE );
	                						status=ftpClient.storeFile( ftpClient.printWorkingDirectory()+"/"+destino+"NOTAS_"+util.quitarext(g[4])+"/"+ficheros0[ii].getName().toString(), fi);
	                						
	        		            	        System.out.println(String.valueOf(status));	
	        			            	    fi.close(); 
	        		            		}
	                					       	
        							}
        		                } catch (Exception e2) {
        							e2.printStackTrace();
        						}
    		        	    }						
    	        	    	}
    	        	    }
            		}
            	} catch (SocketException e) {
				    error=e.getMessage();
    				e.printStackTrace();
    			} catch (UnknownHostException e) {
 				       error=e.getMessage();
    				  e.printStackTrace();
    		    } catch (IOException e) {
				       error=e.getMessage();
    		    	e.printStackTrace();
    		    }
             
            } catch (Exception e) {
        	  error=e.toString();
              e.printStackTrace();
              System.out.println(e.getMessage());
            }
       }

       return null;
    }
	    /**
	     * The dialog closes first. On success the screen closes. On failure it stays open so the
	     * user can pick another location.
	     */
	    protected void onPostExecute(Integer result) {
	    	cerrarEsperar();
        	if (error.compareTo("")!=0){
          	     new EnviarMailFallo().execute(error);
           		 if (root)Toast.makeText(Listaftp.this, getString(R.string.errorservidor)+" ... "+error, Toast.LENGTH_LONG).show();
        		 else   Toast.makeText(Listaftp.this, getString(R.string.errorservidor), Toast.LENGTH_LONG).show();	    		
        	}
    		if (status){
    			Toast.makeText(Listaftp.this, getString(R.string.subidoftp), Toast.LENGTH_LONG).show();  
    			cerrar();
    		} else Toast.makeText(Listaftp.this, getString(R.string.nosubidoftp), Toast.LENGTH_LONG).show();  
	    }
    } // Fin Connection_subir_ftp	
	// ********************************************************************************************************************	    
	// ********************************************************************************************************************    
	// Adaptador Visual para el Listview
	class AdaptadorVisual extends ArrayAdapter<Listaficheros>{
	    /**
	     * Inflates a fresh row for every position and shows only the file name from datos.
	     */
	    Activity context; 
	    AdaptadorVisual(Activity context){ 
	        super(context, R.layout.listitem_visual,datos); 
	        this.context = context; 
	    } 

	    @Override 
	    public View getView(int position, View convertView, ViewGroup parent){ 
	        View item = context.getLayoutInflater().inflate(R.layout.listitem_visual, null); 
	        TextView tvdescrip     = (TextView)item.findViewById(R.id.tvdescrip);
	        tvdescrip.setText( datos.get(position).getnombre()); 
	        
	        return(item); 
	    } 
	}	
	// ********************************************************************************************************************		 
	 	// Descargar Fichero gpx por FTP
	    private class Connection_ftp extends AsyncTask<String, Float, Integer> {
			/**
			 * fitExiste marks a file already present locally. Nothing is downloaded then, and the
			 * user is told to delete it first.
			 */
			String  error="";  
			boolean status=false,fitExiste=false;
			File    ficheroexiste;
				protected Integer doInBackground(String... g) {// g[0]=dirftp , g[1]=usuario , g[2]=password , g[3]=fichero, g[4]=ruta en el servidor , g[5]=path local , g[6]=pathpdi		  	      	
	    	   	if (!isCancelled()){
	    	   		if (ftpmuni){
	    	   			// In MUNI mode the target is always <main dir>/MUNI/<name>, ignoring the
	    	   			// path argument.
	    	   			String nombreFichero=util.DameDirectorioPrincipal(Listaftp.this) + "/MUNI/" + g[3];
		  	          	ficheroexiste = new File (nombreFichero);
		            } else {
		            	// En la variable g[5] esta el PATH 
		  	          	String nombreFichero = g[5] + g[3];
		  	          	ficheroexiste = new File (nombreFichero);
		            }
		            if (ficheroexiste.exists()) fitExiste=true;
	    	   		// Downloads only names without path parts that carry an allowed extension. Any
	    	   		// other name leaves status false, no error and the "downloaded" toast.
	    	   		if (!ficheroexiste.exists() && esNombreSimple(g[3]) && (g[3].toUpperCase().indexOf(".GPX")!=-1 || g[3].toUpperCase().indexOf(".TCX")!=-1 || 
	    	   				  g[3].toUpperCase().indexOf(".KML")!=-1 || (ftpmuni && g[3].toUpperCase().indexOf(".MU")!=-1)  )){
	    	   			
		                OutputStream output = null;
	        	    	try {
	        		         // get file from FTP server
	        	    		try {
		        	    		if (ftpmuni){
		        	    			String nombreFichero= util.DameDirectorioPrincipal(Listaftp.this) + "/MUNI/" + g[3];
				                     output = new BufferedOutputStream (new FileOutputStream (nombreFichero));
		        	    		} else {
		        	    			// En la variable g[5] esta el PATH 
				                     output = new BufferedOutputStream (new FileOutputStream (g[5] + g[3]));
		        	    		}

		        	    		ftpClient.setControlEncoding("UTF-8");
		        	    		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		        			    ftpClient.enterLocalPassiveMode();
		                         // g[4] is the absolute server path recorded by the file listing.
		                         status = ftpClient.retrieveFile(g[4], output);
	        	    		} catch (Exception e) {
	        	    			error=e.toString();
	        	    			e.printStackTrace();
	        	    		} finally {
	        	    			if (output!=null) {
	        	    				try {
	        	    					output.close();
	        	    				} catch (IOException e) {
	        	    					e.printStackTrace();
	        	    				}
	        	    			}
	        	    		}
	        	    		// On failure the partial local file is deleted and the server's reply
	        	    		// text becomes the error, unless an exception already set one.
	        	    		if (!status) {	// Descarga fallida: no se deja el fichero a medias ni se registra
	        	    			ficheroexiste.delete();
	        	    			if (error.compareTo("")==0) error=g[4]+": "+ftpClient.getReplyString();
	        	    			return null;
	        	    		}
	        	    		// MUNI files carry no .inf, database entry, PDI or notes.
	        	    		if (ftpmuni) return null;

	        	           	// Si la ruta no esta en la tabla ficheros, grabarla con los datos de su fichero inf
	        	           	try {
		      	           		// A database entry is made only when tficheros has no row with
		      	           		// this type and name. Otherwise the .inf is not downloaded.
		      	           		Cursor c=bd.Select(bd.GetSql(14)+" TIPO = " +tipofichero+" and NOMBRE = "+"'"+g[3].replace("'","''")+"'");  // Busco la ruta de el fichero gpx en tfichero    					
		      	           		c.moveToFirst();
		      	           		if (c.isAfterLast()){
		      	           			Double kmtotales=0.0,DP=0.0,DM=0.0;
		      	           			String hmin="00:00:00";
		      	           			Integer tipo=1;
		      	           			String fechacarga="",zacampar="",zonape="",fechabaja="";
		      	           			// The .inf name keeps the text before the first dot, for
		      	           			// example "ruta.v2.gpx" gives "ruta.inf". It is fetched from
		      	           			// the route's server folder.
		      	           			String nombreinf=g[3].substring(0, g[3].indexOf("."))+ ".inf";
		      	           			String origeninf=g[4].substring(0, g[4].indexOf("/"+g[3]))+"/"+nombreinf;

		      	           			// Descargar el fichero inf
		      	           			OutputStream outputinf = null;
		      	           			try {
		      	           				outputinf = new BufferedOutputStream (new FileOutputStream (g[5] + nombreinf));
		      	           				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		      	           				ftpClient.enterLocalPassiveMode();
		      	           				status = ftpClient.retrieveFile(origeninf, outputinf);
		      	           			} catch (Exception e) {
		      	           				e.printStackTrace();
		      	           			} finally {
		      	           				if (outputinf!=null) {
		      	           					try {
		      	           						outputinf.close();
		      	           					} catch (IOException e) {
		      	           						e.printStackTrace();
		      	           					}
		      	           				}
		      	           			}

		      	           			// Leer los campos del inf, separados por "|"
		      	           			BufferedReader cLeer = new BufferedReader(new InputStreamReader(new FileInputStream(g[5] + nombreinf), "iso-8859-1"));
		      	           			String registro = cLeer.readLine();
		      	           			if (registro!=null && registro.compareTo("")!=0){
		      	           				// Field order is km|time|ascent|descent|type|load date|,
		      	           				// followed by an optional camping|zone|removal date|. For
		      	           				// example, "12.5|01:30:00|300|280|1|<load date>|" yields
		      	           				// 12.5 km and type 1. A field that does not parse throws
		      	           				// into the outer catch and skips the database entry.
		      	           				kmtotales=Double.valueOf(registro.substring(0,registro.indexOf("|")));
		      	           				registro=registro.substring(registro.indexOf("|")+1,registro.length());
		      	           				hmin=registro.substring(0,registro.indexOf("|"));
		      	           				registro=registro.substring(registro.indexOf("|")+1,registro.length());
		      	           				DP=Double.valueOf(registro.substring(0,registro.indexOf("|")));
		      	           				registro=registro.substring(registro.indexOf("|")+1,registro.length());
		      	           				DM=Double.valueOf(registro.substring(0,registro.indexOf("|")));
		      	           				registro=registro.substring(registro.indexOf("|")+1,registro.length());
		      	           				tipo=Integer.valueOf(registro.substring(0,registro.indexOf("|")));
		      	           				registro=registro.substring(registro.indexOf("|")+1,registro.length());
		      	           				fechacarga=registro.substring(0,registro.indexOf("|"));
		      	           				registro=registro.substring(registro.indexOf("|")+1,registro.length());
		      	           				// Los ultimos campos son opcionales y quedan vacios si faltan
		      	           				try {
		      	           					if (registro.indexOf("|")!=-1){
		      	           						zacampar=registro.substring(0,registro.indexOf("|"));
		      	           						registro=registro.substring(registro.indexOf("|")+1,registro.length());
		      	           						zonape=registro.substring(0,registro.indexOf("|"));
		      	           						registro=registro.substring(registro.indexOf("|")+1,registro.length());
		      	           						fechabaja=registro.substring(0,registro.indexOf("|"));
		      	           					}
		      	           				} catch (Exception e) {
		      	           				}
		      	           			}
		      	           			// An empty load date gets a fixed default so the record always
		      	           			// has a value.
		      	           			if (fechacarga.compareTo("")==0) fechacarga="2013-01-01";

		        	           		// The returned row id links the track points stored by
		        	           		// insertCargarGrafica to this route.
		        	           		long 	idgps = bd.crearEntrada_REALIZADAS(Integer.valueOf(tipofichero), g[5]+g[3],g[3],kmtotales, DP, DM ,hmin, tipo, fechacarga,zacampar,zonape ,fechabaja ,"");			  		
		           			              
		        	           	   try{
		        	           			ArrayList<Coordenada> al_nombregpx=new ArrayList<Coordenada>();
		        	           		    ArrayList<Coordenada> al_pppororden=new ArrayList<Coordenada>();
		        	           		    ArrayList<Coordenada> al_nroruta=new ArrayList<Coordenada>();
		        	           		    // recalcularinfo is set before parsing and turned off
		        	           		    // again only if parsing or saving the track fails.
		        	           		    util.recalcularinfo=true;
		            					util.leerfichero(listaparadas,0,Listaftp.this,g[5]+g[3],al_nombregpx,al_pppororden,al_nroruta);
			                           	bd.insertCargarGrafica("RUTACARGADA","",al_nombregpx,idgps);
		        	           	   } catch (Exception e1) {
		        	           		   util.recalcularinfo=false;
		        	           	   }
		      	           		}
	        	           	} catch (Exception e) {
	        	           		e.printStackTrace();
	        	           	}

	        	           	// Descargar el PDI
	        	           	util.prepareDirectory(g[6]+util.quitarext(g[3]));  // Creo el Directorio
	        	           	try {
	        	           		output = new BufferedOutputStream (new FileOutputStream (g[6]+util.quitarext(g[3])+"/"+util.quitarext(g[3]) + ".pdi"));
	        	           		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE );
	        	           		// The PDI sits beside the route on the server under the same path
	        	           		// with its extension replaced. It is saved to <pdi
	        	           		// dir>/<name>/<name>.pdi.
	        	           		status = ftpClient.retrieveFile(util.quitarext(g[4]) + ".pdi", output);
	        	           	} catch (Exception e) {
	        	           		error=e.toString();
	        	           		e.printStackTrace();
	        	           	} finally {
	        	           		if (output!=null) {
	        	           			try {
	        	           				output.close();
	        	           			} catch (IOException e) {
	        	           				error=e.getMessage();
	        	           				e.printStackTrace();
	        	           			}
	        	           		}
	        	           	}
	        	               		
	        	           	// Descargar los MP3 al pdi
	        	           	try {
	        	           		String verdirpdi =g[6]+util.quitarext(g[3])+"/NOTAS";
	        	           		
	        	           		util.prepareDirectory(verdirpdi);  // Creo el Directorio
	        	           		// The notes folder is NOTAS_<name> in the route's server folder.
	        	           		// The prefix up to the file name keeps its trailing "/".
	        	           		FTPFile[] files = ftpClient.listFiles(g[4].substring(0, g[4].indexOf(g[3]))+"NOTAS_"+util.quitarext(g[3]));  
	        	           		for(int i = 0; i < files.length; i++){
	        	           			String nombremp3=files[i].getName().toString();
	        	           			
	        	           			if (nombremp3.toUpperCase().indexOf(".MP3")!=-1 && esNombreSimple(nombremp3)){
	        	           				String   carpetanotas=g[4].substring(0, g[4].indexOf(g[3]))+"NOTAS_"+util.quitarext(g[3]);
	        	           				
	        	           				// The server folder is trimmed to start at "RUTAS2" before
	        	           				// being handed to util.DesMp3 along with the local target
	        	           				// path.
	        	           				carpetanotas=carpetanotas.substring(carpetanotas.indexOf("RUTAS2"),carpetanotas.length());
	        	           				util.DesMp3(carpetanotas+"/"+nombremp3,verdirpdi+"/"+nombremp3);
	        	           			}
	        	           		}
	        	           	} catch (Exception e) {
	        	           		error=e.toString();
	        	           		e.printStackTrace();
	        	           	}
	                        
	         		      } catch (Exception e) {
	         		    	  error=e.toString();      
	         		    	 e.printStackTrace();
	         		    	 System.out.println(e.getMessage());
				          }
		 			}
	    	   	} // fin isCancelled
	    	   	return null;
		    }
		    /**
		     * Releases the file lock, then always closes the screen, whether the download worked,
		     * failed or was skipped.
		     */
		    protected void onPostExecute(Integer result) {
		    	posicion_fichero=-1;
	    		cerrarEsperar();
	    		if (error.compareTo("")!=0){
	    		     new EnviarMailFallo().execute(error);
	    		     if (root)   Toast.makeText(Listaftp.this, getString(R.string.errorservidor)+" ... "+error, Toast.LENGTH_LONG).show();
	    		     else Toast.makeText(Listaftp.this, getString(R.string.errorservidor), Toast.LENGTH_LONG).show();
	    		} else if (fitExiste) Toast.makeText(Listaftp.this, getString(R.string.yaexiste)+"\t"+getString(R.string.primeroborrar), Toast.LENGTH_LONG).show();
	    		else Toast.makeText(Listaftp.this, getString(R.string.ficherodescargado), Toast.LENGTH_SHORT).show();

	    		cerrar();
		    }
	    }
	// ********************************************************************************************************************	    
	  // ********************************************************************************************************************
    // Borrar Fichero
	    private class Connection_ftpeliminar extends  AsyncTask<String, Float, Integer> {
			/**
			 * Deletes the selected file, then the .inf and .gpx with the same base name (text
			 * before the first dot). For example, "ruta.tcx" removes ruta.tcx, ruta.inf and
			 * ruta.gpx. status holds only the last delete's result.
			 */
			boolean status=false;
			String nom="",origen="";
	    	protected Integer doInBackground(String... g) {// g[0]=dirftp , g[1]=usuario , g[2]=password , g[3]=fichero , g[4]= ruta en el servidor
	    		if (!isCancelled()){
	    	        ftpClient.setControlEncoding("UTF-8");    		
	
	    	        try {
						status = ftpClient.deleteFile(g[4]);
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						nom=g[3].substring(0, g[3].indexOf("."))+ ".inf";
						origen=g[4].substring(0, g[4].indexOf("/"+g[3]))+"/"+nom;
						status = ftpClient.deleteFile(origen);
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						nom=g[3].substring(0, g[3].indexOf("."))+ ".gpx";
						origen=g[4].substring(0, g[4].indexOf("/"+g[3]))+"/"+nom;
						status = ftpClient.deleteFile(origen);
					} catch (IOException e) {
						e.printStackTrace();
					}
	    		} // fin isCancelled
	            return null;
	        }
	
	        protected void onPostExecute(Integer result) {
	    		// "OK" appears only when the final .gpx delete succeeded, and the screen closes
	    		// either way.
	    		if (status) Toast.makeText(Listaftp.this, "OK", Toast.LENGTH_SHORT).show();  
	    		cerrar();
	        }
	    } // Fin Connection_ftpeliminar		
		
			
	}

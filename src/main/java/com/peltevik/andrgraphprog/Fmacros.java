/*
 * Keeps macro text as one string, splits it into lines on demand, and stores or loads such strings
 * as Java-serialized objects in the app's external files folder. guardamacros writes the current
 * text, pasametextamamacros fills the line list and its count, listafiles collects the folder's
 * file names, and readFile returns a stored string or null. Storage checks compare Environment's
 * state against its mounted states.
 */
package com.peltevik.andrgraphprog;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class Fmacros {
    /**
     * Default text of two lines, so splitting it yields two entries.
     */
    String metext="start\nz=(sin(x/2)*cos(y/3))";
    ArrayList<String> mamacros=new ArrayList<>();
    /**
     * Equals the size of mamacros after pasametextamamacros; not kept in step otherwise.
     */
    int num_macros;
    Context mcontext;
    /**
     * Stays null until listafiles is called.
     */
    List<String> fitem=null;
    public  Fmacros(Context context)
    {
        mcontext=context;

    }

    public void guardamacros()
    {
        // Saves under a fixed name; the success flag from saveFile is dropped.
        saveFile(mcontext,metext,"defaultmacro.txt");
    }
    public void pasametextamamacros()
    {
        int linea=0;
        // Cleared first so repeated calls replace the lines rather than add to them.
        mamacros.clear();
        Scanner entrada = new Scanner(metext);
        while(entrada.hasNextLine() )
        {
            String tlinea = entrada.nextLine();
            mamacros.add(tlinea);
            linea++;
        }
        entrada.close();
        num_macros=linea;
    }

    public void listafiles(Context _context)
    {
        // Only shows a message; the listing below still runs.
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly())
        {
            Toast.makeText(_context,"Storage not available or read only",Toast.LENGTH_LONG).show();
        }

        File[] listFile;
        File filedialog = _context.getExternalFilesDir(null);
        // Without a storage folder, or when it can't be read, the list is empty.
        listFile = (filedialog != null) ? filedialog.listFiles() : null;


        int numfiles=(listFile != null) ? listFile.length : 0;
        fitem=new ArrayList<String>();
        for(int i=0; i < numfiles; i++)
        {

            File sel = listFile[ i ];

            // Only names are kept, in the order listFiles gives, subfolders included.
            fitem.add(sel.getName());

        }

    }

    public boolean saveFile(Context _context, String input,String nfile)
    {
        boolean return_v=false;

        if (!isExternalStorageAvailable() || isExternalStorageReadOnly())
        {

        }
        File filedialog = new File(_context.getExternalFilesDir(null),nfile);
        ObjectOutputStream os=null;
        try
        {
            // Writes a serialization header plus the string, not plain text, so only an
            // ObjectInputStream read such as readFile gets it back.
            os = new ObjectOutputStream(new FileOutputStream(filedialog));
            os.writeObject(input );
            return_v=true;
        }
        catch(IOException ie)
        {

        }
        catch (Exception e)
        {

        }
        finally
        {
            // Close errors are ignored and do not change the result.
            try{ if(os!=null)os.close(); } catch(IOException ie){}
        }
        return return_v;
    }

    public static String  readFile(Context _context, String filename)
    {
        if (!isExternalStorageAvailable() || isExternalStorageReadOnly())
        {
            Toast.makeText(_context,"Storage not available or read only",Toast.LENGTH_LONG).show();
            return null;
        }
        String return_v=null;
        ObjectInputStream is=null;
        try
        {
            File filedialog = new File(_context.getExternalFilesDir(null),filename);
            is = new ObjectInputStream(new FileInputStream(filedialog)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Any class descriptor other than String is refused before loading; the
                    // exception lands in the catch below, leaving the result null.
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in macro file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Any read or cast failure, a stored null included, ends in the empty catch and
            // returns null.
            return_v=is.readObject().toString() ;
        }
        catch(Exception e)
        {
        }
        finally
        {
            try{ if(is!=null)is.close(); } catch(IOException ie){}
        }
        return return_v;
    }

    public static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    public static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }


}

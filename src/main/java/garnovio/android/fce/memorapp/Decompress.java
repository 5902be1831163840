/*
 * Extracts a zip archive into a target folder and reports the last entry whose name contains
 * ".csv" after its first character. The constructor makes the folder path end in "/" and creates
 * the folder. Either unzip overload then streams the entries with ZipInputStream: it skips any
 * entry whose canonical path falls outside that folder, creates directories and writes files byte
 * by byte. Any exception is logged and ends extraction, and the method returns whatever csv name
 * it has seen so far, or an empty string.
 */
package garnovio.android.fce.memorapp;

import android.app.ProgressDialog;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Decompress {
  private String _location;
  private String _zipFile;

  /**
   * Prepara l'estrazione del file nella posizione passata
   * @param zipFile
   * @param location
   */
  public Decompress(String zipFile, String location) {
    _zipFile = zipFile;
    // A trailing slash is appended only when missing, so "/sdcard/x" and "/sdcard/x/" both become
    // "/sdcard/x/" and entry names can be concatenated directly.
    _location = (location.substring(location.length()-1, location.length()).equals("/")==false?location+"/":location);

    _dirChecker("");
  }
  public String unzip(ProgressDialog dialog) {
	  String csvfile="";
	    try  { 
	      FileInputStream fin = new FileInputStream(_zipFile);
	      ZipInputStream zin = new ZipInputStream(fin);
	      ZipEntry ze = null;
	      ZipFile zf = new ZipFile(new File(_zipFile));
	      // ZipFile is opened only to count entries for the progress percentage,
	      // countfile*100/numerofile; for example the 2nd file of 4 entries gives 50. Directory
	      // and skipped entries count in the total but not in countfile.
	      int numerofile= zf.size();
	      zf.close();
	      dialog.setProgress(0); 
	      int countfile=0;
	      while ((ze = zin.getNextEntry()) != null) {
	        Log.v("Decompress", "Unzipping " + ze.getName());
	        // An entry such as "../x" resolves outside the target and is skipped, not written.
	        if(!_isInsideLocation(ze.getName())) {
	          Log.w("Decompress", "Skipping entry outside target folder: " + ze.getName());
	          continue;
	        }
	        // indexOf > 0 requires ".csv" after the first character, so a name that starts with
	        // ".csv" is ignored; a later match overwrites an earlier one.
	        if(ze.getName().indexOf(".csv")>0) csvfile=ze.getName();
	        if(ze.isDirectory()) {
	          _dirChecker(ze.getName());
	        } else {
	          // Parent folders of a file entry are created here too, as an archive need not hold
	          // directory entries for them.
	          new File(_location + ze.getName()).getParentFile().mkdirs();
	          FileOutputStream fout = new FileOutputStream(_location + ze.getName());
	          for (int c = zin.read(); c != -1; c = zin.read()) {
	            fout.write(c);
	          }
	          zin.closeEntry();
	          fout.close();
	          countfile++;
	          dialog.setProgress(countfile*100/numerofile); 
	        }
	       
	      }
	      zin.close();
	    } catch(Exception e) {
	      Log.e("Decompress", "unzip", e);
	    }
	    return csvfile;
	  }
  /**
   * Same extraction as unzip(ProgressDialog), with no progress reporting.
   */
  public String unzip() {
	  String csvfile="";
	    try  { 
	      FileInputStream fin = new FileInputStream(_zipFile);
	      ZipInputStream zin = new ZipInputStream(fin);
	      ZipEntry ze = null;
	      ZipFile zf = new ZipFile(new File(_zipFile));
	      int numerofile= zf.size();
	      zf.close();
	      int countfile=0;
	      while ((ze = zin.getNextEntry()) != null) {
	        Log.v("Decompress", "Unzipping " + ze.getName());
	        if(!_isInsideLocation(ze.getName())) {
	          Log.w("Decompress", "Skipping entry outside target folder: " + ze.getName());
	          continue;
	        }
	        if(ze.getName().indexOf(".csv")>0) csvfile=ze.getName();
	        if(ze.isDirectory()) {
	          _dirChecker(ze.getName());
	        } else {
	          new File(_location + ze.getName()).getParentFile().mkdirs();
	          FileOutputStream fout = new FileOutputStream(_location + ze.getName());
	          for (int c = zin.read(); c != -1; c = zin.read()) {
	            fout.write(c);
	          }
	          zin.closeEntry();
	          fout.close();
	          countfile++;
	        }
	       
	      }
	      zin.close();
	    } catch(Exception e) {
	      Log.e("Decompress", "unzip", e);
	    }
	    return csvfile;
	  }

  private boolean _isInsideLocation(String name) throws IOException {
    // Both paths are made canonical, so ".." segments are resolved before comparing; the separator
    // suffix stops a sibling such as "/a/outX" from passing for "/a/out".
    String base = new File(_location).getCanonicalPath();
    String target = new File(_location + name).getCanonicalPath();
    return target.equals(base) || target.startsWith(base + File.separator);
  }

  /**
   * Creates the folder under _location, with any missing parents, if it is not already a
   * directory; the constructor calls it with "" to make the root.
   */
  private void _dirChecker(String dir) {
    File f = new File(_location + dir);

    if(!f.isDirectory()) {
      f.mkdirs();
    }
  }
}

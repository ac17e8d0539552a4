/*
 * Extracts a zip file's entries under a target directory, creating directories as needed and
 * copying file entries in 2048-byte chunks. It returns true only when the whole archive is read
 * without an exception; any exception ends extraction and gives false.
 */
package sg.vallavio.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
		public static boolean unzipToPath(String zipPath, String unzipPath){
			boolean completed = false;
		
		try  
		{  
		FileInputStream fin = new FileInputStream(zipPath);  
		ZipInputStream zin = new ZipInputStream(fin);  
		ZipEntry ze = null;  
		// unzipPath is joined to entry names by plain concatenation, so it must end with a
		// separator. "out/" plus "a/b.txt" gives "out/a/b.txt", while "out" would give
		// "outa/b.txt", which fails the check below and is skipped.
		String basePath = new File(unzipPath).getCanonicalPath();
		while ((ze = zin.getNextEntry()) != null) 
		{  
		    // Skip entries that would be written outside the target path
		    if (!new File(unzipPath + ze.getName()).getCanonicalPath().startsWith(basePath + File.separator))
		    {
		      continue;
		    }
		    if(ze.isDirectory()) 
		    {
		  	  File f = new File(unzipPath + ze.getName());
				if(!f.isDirectory())
				  f.mkdirs();
		     } 
		    else 
		    {  
  	            // Parent directories are created here, so a file entry with no prior directory
  	            // entry can still be written.
  	            File outFile = new File(unzipPath + ze.getName());
  	            File parentDir = outFile.getParentFile();
  	            if (parentDir != null && !parentDir.isDirectory())
  	              parentDir.mkdirs();
  	            FileOutputStream outputStream = new FileOutputStream(outFile);
  	            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 2048);
  	            byte[] data = new byte[2048];
  	                
  	            while (true) {
  	                // read returns -1 at the end of the current entry, not at the end of the
  	                // archive.
  	                int count = zin.read(data, 0, 2048);
  	                    
  	                if (count == -1) {
  	                    break;
  	                }

  	                bufferedOutputStream.write(data, 0, count);
  	            }
  	                
  	            bufferedOutputStream.flush();
  	            bufferedOutputStream.close();
		    }  
		}  
		zin.close();

		completed = true;
		}  
		catch(Exception e)  
		{

		} 
		
		return completed;
		}
}

package com.lordalix.cremica.utilities;

import android.os.Environment;

import com.lordalix.cremica.utils.svEncoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class svFileSystem {

	/**
	 * Top-level folder under external storage; every path built in this class hangs off this name.
	 */
	public static String gGLOBALDIRECTORYNAME = "iStar";
	
	public static File getApplicationDirectory() {
		File lDirectory = null;
		
		lDirectory = createDirectoy(gGLOBALDIRECTORYNAME);
		
		return lDirectory;
	}
	
	public static File getMessagenDirectory() {
		File lDirectory = null;
		
		lDirectory = createSubDirectoy("message");
		
		return lDirectory;
	}	
	
	/**
	 * Both branches build the same path under external storage, so a File is returned even when
	 * storage is not mounted; mkdirs may then fail silently and the folder may not exist.
	 */
	public static File createSubDirectoy(String pDirectory) {
		File lDirectory = null;
		
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				lDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + gGLOBALDIRECTORYNAME + "/" + pDirectory);
				if (!lDirectory.isDirectory()) {
					lDirectory.mkdirs();
				}
			}
			else {
				lDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + gGLOBALDIRECTORYNAME + "/" + pDirectory);
				if (!lDirectory.isDirectory()) {
					lDirectory.mkdirs();
				}
			}
		}
		catch (Exception ex) {
		}
		
		return lDirectory;		
	}
	/**
	 * Same as createSubDirectoy but the folder sits directly under external storage; any exception
	 * is swallowed and null is returned.
	 */
	public static File createDirectoy(String pDirectory) {
		File lDirectory = null;
		
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				lDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pDirectory);
				if (!lDirectory.isDirectory()) {
					lDirectory.mkdirs();
				}
			}
			else {
				lDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pDirectory);
				if (!lDirectory.isDirectory()) {
					lDirectory.mkdirs();
				}
			}
		}
		catch (Exception ex) {
		}
		
		return lDirectory;		
	}

	/**
	 * Writes the IMEI, date and year back to back with no separators into "myfile", replacing any
	 * earlier content; returns 1 on success, 0 otherwise.
	 */
	public static int saveUserInformation() {
		FileWriter writer = null;
		String filename = "myfile";
		File lDirectory; 
		int lReturn; 
		
		lReturn = 0; 		
		try {
			if (isExternalStorageWritable()) {
				lDirectory = getApplicationDirectory();
				if (lDirectory != null) {
					
					String string = svUtilities.mIMEI;
					
					File lFile = new File(lDirectory.getPath(), filename);       
			
					// If write throws, the writer is never closed because close is not in a
					// finally block.
					writer = new FileWriter(lFile);
					writer.write(string);
					writer.write(svUtilities.getDate());
					writer.write(svUtilities.getYear());
					writer.close();
					
					lReturn = 1;
				}
			}
		} 
		catch (IOException e) {
            e.printStackTrace();
		}
		
		return lReturn;
	}
	
	/**
	 * Saves pData under the message subfolder, overwriting a file of the same name; returns 1 only
	 * when the write finished.
	 */
	public static int saveMessage(String pFileName, String pData) {
		FileWriter lWriter = null;
		int lReturn = 0; 
		String filename = pFileName;
		File lDirectory; 
		
		try {
			if (isExternalStorageWritable()) {
				lDirectory = getMessagenDirectory();
				if (lDirectory != null) {
					File lFile = new File(lDirectory.getPath(), filename);       
			
					lWriter = new FileWriter(lFile);
					lWriter.write(pData);
					lWriter.close();
					
					lReturn = 1;
				}
			}
		} 
		catch (IOException e) {
            e.printStackTrace();
		}
				
		return lReturn;
	}
	
	/**
	 * Catches every Exception, so a failure inside encrypt also yields 0 instead of propagating.
	 */
	public static int saveEncrytedData(String pFileName, String pData) {
		int lReturn = 0; 
		FileWriter lWriter;
		String filename = pFileName;
		File lDirectory; 
		File lFile;
		
		try {
			if (isExternalStorageWritable()) {
				lDirectory = getApplicationDirectory();
				if (lDirectory != null) {
					lFile = new File(lDirectory.getPath(), filename);       
					
					// The file is opened and truncated before encryption runs, so a failing
					// encrypt leaves it empty.
					lWriter = new FileWriter(lFile);
					
					svEncoder lEncoder = new svEncoder();
					String lEnc = lEncoder.encrypt(pData);
					
					lWriter.write(lEnc);
					lWriter.close();
					lReturn = 1;					
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return lReturn;		
	}
	
	/**
	 * Returns "" when the folder is null but null when reading or decrypting fails, so callers
	 * must handle both.
	 */
	public static String readExcrytptedData(String pFilename) {
		File lDirectory; 
		File lFile;
		String lReturn = null;
		StringBuilder text;
		String line;
		
		lDirectory = getApplicationDirectory();
		if (lDirectory == null) {
			return "";
		}
		
		lFile = new File(lDirectory.getPath(), pFilename);
		   
        text = new StringBuilder();
        
		try {
			BufferedReader br = new BufferedReader(new FileReader(lFile));
			    
			// Lines are joined without their line breaks before decryption, so the ciphertext must
			// not depend on newlines.
			while ((line = br.readLine()) != null) {
				text.append(line);
			}
			br.close();		
			
			svEncoder lEncoder = new svEncoder();
			lReturn = lEncoder.decrypt(text.toString());
		}
		catch (Exception ex) {
		}
				
		return lReturn;		
	}
	
	public static int saveFile(String pFileName, String pData) {
		FileWriter lWriter = null;
		int lReturn = 0; 
		String filename = pFileName;
		File lDirectory; 
		
		try {
			if (isExternalStorageWritable()) {
				lDirectory = getApplicationDirectory();
				if (lDirectory != null) {
					File lFile = new File(lDirectory.getPath(), filename);       
			
					lWriter = new FileWriter(lFile);
					lWriter.write(pData);
					lWriter.close();
					
					lReturn = 1;
				}
			}
		} 
		catch (IOException e) {
            e.printStackTrace();
		}
				
		return lReturn;
	}
	
    /**
     * Returns null when storage is not writable or the folder cannot be resolved.
     */
    public static String getFullPath(String pFileName) {
		String lFileName = null; 
		String filename = pFileName;
		File lDirectory; 
		
		try {
			if (isExternalStorageWritable()) {
				lDirectory = getApplicationDirectory();
				if (lDirectory != null) {
					File lFile = new File(lDirectory.getPath(), filename);					
					lFileName = lFile.getAbsolutePath();
				}
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
				
		return lFileName;
    }
 
    /**
     * Recursive delete: children go first because File.delete fails on a non-empty directory.
     */
    public static void deleteDirectory(File dir) {
        if (dir != null){
            if (dir.listFiles() != null && dir.listFiles().length > 0) {
                for (File file : dir.listFiles()) {
                    deleteDirectory(file);
                }
            }
            dir.delete();
        }
    }
    
    /**
     * Returns true whenever the file existed, even if delete itself failed.
     */
    public static boolean deleteFile(String pFile) {
    	boolean lReturn = false;
    	// A null path from getFullPath would make new File throw in isFileExitsRaw.
    	String lFilePath = getFullPath(pFile);
    	
    	if (svFileSystem.isFileExitsRaw(lFilePath)) {
    		File lFile = new File(lFilePath);    		
    		lFile.delete();
    		lReturn = true;
    	}
    	
    	return lReturn;
    }

    /**
     * Takes an absolute path; isFileExits takes a path relative to external storage instead.
     */
    public static boolean isFileExitsRaw(String pFilename) {
    	boolean lReturn = false; 
    	File lFile = new File(pFilename);    	
    	lReturn = lFile.isFile();    	
    	return lReturn;
    }
    
    public static boolean isFileExits(String pFilename) {
    	boolean lReturn = false; 
    	File lFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + pFilename);
    	lReturn = lFile.isFile();    	
    	return lReturn;
    }
    
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        	return true;
        }
        
        return false;
    }

    /**
     * One line per entry as "path size"; not recursive, and "" for a missing or unreadable path.
     */
    public  static String getDirectories(String lPath) {
    	String lAllDir = "";
    	
    	File dir = new File(lPath);
    	File[] files = dir.listFiles();
    	
    	if (files != null) {
	    	try {
		    	for (File inFile : files) {
		    		lAllDir = lAllDir + inFile + " " +  inFile.length() + "\n";
				}
	    	}
	    	catch (Exception ex) {
	    	}    	
    	}	
    	
    	return lAllDir;
    }
    
    /**
     * Recursive listing; a directory line is followed by its own contents and an extra blank line.
     */
    public static String getAllDirectories(String lPath) {
    	String lAllDir = "";
    	
    	File dir = new File(lPath);
    	File[] files = dir.listFiles();
    	
    	if (files != null) {
	    	try {
		    	for (File inFile : files) {
		    		if (inFile.isDirectory()) {
			    		lAllDir = lAllDir + inFile + "\n" + getAllDirectories(inFile.getPath()) + "\n";			    			    		
		    		}
		    		else {
		    			lAllDir = lAllDir + inFile + " " +  inFile.length() + "\n";
		    		}
				}
	    	}
	    	catch (Exception ex) {
	    	}    	
    	}	
    	
    	return lAllDir;
    }
    
	/**
	 * Each line gets '\n' appended, so the result ends with a newline even if the file did not;
	 * null on I/O error.
	 */
	public static String readFile(String pFilename) {             
		File file;
	    StringBuilder text;
	    String line;
	    
		file = new File(pFilename);
		   
        text = new StringBuilder();
        
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			    
			while ((line = br.readLine()) != null) {
			    text.append(line);
			    text.append('\n');
			}
			br.close();
		}
		catch (IOException e) {
			return null;
		}
		
        return text.toString(); 		 		
	}
	
	/**
	 * With no dot lastIndexOf is -1, so the whole name comes back, e.g. "readme" gives "readme".
	 */
	public static String getFileExt(String fileName) {
	    return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
	}
	
    /**
     * Copies the stream into a file in the application folder and closes both streams; returns
     * null on I/O error.
     */
    public static File createFileFromInputStream(InputStream inputStream, String pFile) {
    	
    	File file = null; 
    	OutputStream os;
        try {
            // getFullPath can return null, and new File(null) throws NullPointerException, which
            // the IOException handler does not catch.
            file = new File(svFileSystem.getFullPath(pFile));
 
            //write the bytes in file
            os = new FileOutputStream(file);
            
            byte[] buffer = new byte[1024];
            int length;

            // read returns -1 at end of stream; a 0-byte read would also end the loop.
            while((length = inputStream.read(buffer)) > 0) {
            	os.write(buffer, 0, length);
            }

            os.close();
            inputStream.close();
            
            return file;
        }
        catch (IOException ex) {            
            file = null;
        }
        
        return file;    	    	
    }	
}

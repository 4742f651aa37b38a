/*
 * Provides file-system helpers that walk a directory tree with Files.walkFileTree: one copies a
 * tree into a target folder, and another lists, and optionally deletes, files whose paths end with
 * given suffixes. Each walk uses its own SimpleFileVisitor subclass, which holds the walk's state
 * (the source root or the list of matches) and is read after the walk ends. readFileToString reads
 * a text file into one string. Errors are printed or passed to CentralExceptionHandler rather than
 * thrown to the caller.
 */
package com.drarator.aurora.filing.filer;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedList;
import java.util.List;

public class FileUtilities {
	
	public static final boolean VERBOSE = true;
	
	/**
	 * Holds state for a single walk: sourcePath is set from the first directory visited, so a new
	 * visitor is needed for each copy.
	 */
	public static class CopyFileVisitor extends SimpleFileVisitor<Path> {
	    private final Path targetPath;
	    private Path sourcePath = null;
	    private boolean _replaceExisting = false;
	    
	    public CopyFileVisitor(final Path targetPath, boolean replaceExisting) {
	        this.targetPath = targetPath;
	        this._replaceExisting = replaceExisting;
	    }
	 
	    @Override
	    public FileVisitResult preVisitDirectory(final Path dir,
	            final BasicFileAttributes attrs) throws IOException {
	        // The first directory visited is the walk's root; it is only recorded and not created.
	        // Subdirectories are created under the target, which means files lying directly in the
	        // source root need the target folder to exist already.
	        if (sourcePath == null) {
	            sourcePath = dir;
	        } else {
	            Path newDir = targetPath.resolve(sourcePath.relativize(dir));
	            Files.createDirectories(newDir);
	        }
	        return FileVisitResult.CONTINUE;
	    }
	 
	    @Override
	    public FileVisitResult visitFile(final Path file,
	            final BasicFileAttributes attrs) throws IOException {
	    	// The path is mapped by its position under the source root; with source /a and target
	    	// /b, the file /a/x/y.txt goes to /b/x/y.txt.
	    	Path fileDest = (targetPath.resolve(sourcePath
                    .relativize(file)));
	        System.out.println("Preparing to copy " + file + " to " + fileDest);
	    	// An existing target is skipped unless replacement was requested, and in that case it
	    	// is deleted first, because Files.copy without options throws if the target already
	    	// exists.
	    	if (Files.exists(fileDest)) {
	    		if (!_replaceExisting) {
	    			System.out.println("\tSkipping existing file\n");
	    			return FileVisitResult.CONTINUE;
	    		}
	    		try {
	    			System.out.println("\tDeleting existing file");
	    			Files.delete(fileDest);
	    			System.out.println("\tCopying new...");
	    		} catch (final Exception e) { e.printStackTrace(System.out); }
	    	}
	        try {
	        	Files.copy(file, fileDest);
	        } catch (final Exception e) { e.printStackTrace(System.out); }

	        // Copy exceptions are only printed, so existence of the target is what decides the
	        // status message, and the walk continues either way.
	        if (!fileDest.toFile().exists()) {
	        	System.out.println("\tFailed to copy");
	        } else {
	        	System.out.println("\tSuccess");
	        }
	        
	        return FileVisitResult.CONTINUE;
	    }
	}
	
	 /**
	  * Returns every matched path whether or not delete is set, so passing false lists matches
	  * without touching files. If the walk fails, the error goes to the handler for appSystem and
	  * the paths matched up to that point are returned.
	  */
	 public static List<Path> deleteFilesWithSuffix(final Path path, 
			final String[] extToRemove, 
			final boolean delete,
			final CentralExceptionHandler.AppSystem appSystem) {
		 System.out.println("Trying to delete " + extToRemove + " files from " + path);
		 final DeleteFileVisitor visitor = new DeleteFileVisitor(extToRemove, delete, appSystem);
		 try {
		 	Files.walkFileTree(path, visitor);
		 } catch (final IOException e) {
			 CentralExceptionHandler.getInstance(appSystem).handleException(e);
		 }
		 return visitor._toRemove;
	 }
	
	 public static class DeleteFileVisitor extends SimpleFileVisitor<Path> {
		 String[] _extToRemove;
		 boolean _delete;
		 List<Path> _toRemove;
		 CentralExceptionHandler.AppSystem _appSystem;
		 
		 public DeleteFileVisitor(final String[] extToRemove, final boolean delete, final CentralExceptionHandler.AppSystem appSystem) {
			 this._extToRemove = extToRemove;
			 this._delete = delete;
			 this._toRemove = new LinkedList<Path>();
			 this._appSystem = appSystem;
		 }
		 
		 @Override
		 public FileVisitResult visitFile(final Path path, final BasicFileAttributes attributes)
					throws IOException {
			
			 final FileVisitResult result = super.visitFile(path, attributes);
			
			 // Suffixes are compared against the whole path string, so ".tmp" matches /d/a.tmp.
			 // The break records each file once even when several suffixes match, and a file that
			 // fails to delete is still listed.
			 for (final String extToRemove : _extToRemove) {
				final String pathName = path.toString();
				if (pathName.endsWith(extToRemove)) {
					 _toRemove.add(path);
					 if (_delete) {
						try {
							Files.delete(path);
						} catch (final Exception e) {
							CentralExceptionHandler.getInstance(_appSystem).handleException(e);
						}
					}
					break;
				}
			}
		
			return result;
		}
		 
	 }
	 
	 /**
	  * Returns false only when the walk itself throws an IOException; failures to copy single
	  * files are caught inside the visitor and still give true.
	  */
	 public static boolean copyFolder(final File src, final File dest, final boolean replaceExisting) {
		 System.out.println("Trying to copy from " + src + " to " + dest);
		 try {
			 final CopyFileVisitor visitor = new CopyFileVisitor(dest.toPath(), replaceExisting);
			 Files.walkFileTree(src.toPath(), visitor);
			 return true;
		 } catch (final IOException e) {
			 CentralExceptionHandler.forServer().handleException(e);
			 return false;
		 }
	 }
	 
	 
	 /**
	  * Returns the text read so far if an exception occurs partway through, and an empty string if
	  * the file cannot be opened.
	  */
	 public static String readFileToString(final File file) {
		 final StringBuilder content = new StringBuilder();

		 // This will reference one line at a time
		 String line = null;

		 try {
			 // FileReader reads text files in the default encoding.
			 FileReader fileReader = 
					 new FileReader(file);

			 BufferedReader bufferedReader = 
					 new BufferedReader(fileReader);

			 // readLine drops each line terminator and "\n" is appended after every line, so
			 // "a\r\nb" becomes "a\nb\n".
			 while((line = bufferedReader.readLine()) != null) {
				 content.append(line);
				 content.append("\n");
			 }   

			 bufferedReader.close();    
			 fileReader.close();

		 } catch (final Exception ex) {
			 ex.printStackTrace(System.out);
		 }

		 return content.toString();
	 }
}

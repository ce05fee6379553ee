package com.sun.jwsdp.installer;

import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.PureJavaFileServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;

import org.apache.tools.ant.taskdefs.ExecuteWatchdog;
import org.apache.tools.ant.taskdefs.PumpStreamHandler;
import org.apache.tools.ant.taskdefs.condition.Os;

/**
 * Pure Java extension of the FileService that provides some additional
 * functionality
 * needed by the JWSDP installer.
 *
 */
public class UnixFileServiceImpl extends PureJavaFileServiceImpl {

    /**
     * Compatible on the unix family, by Ant's Os test; not applicable elsewhere.
     */
    public int getSystemCompatibility() {
        Os os = new Os();
        os.setFamily("unix");
        try {
            if(!os.eval()){
                return 0; // not applicable
            } else {
                return 2; // compatible
            }
        } catch(Exception e){
            return 0;
        }
    }

    /**
     * Sets the attribute of a file.
     */
    
    public void setFileAttributes(String file, FileAttributes attributes)
        throws ServiceException {

        // long and tedious mess to translate from -rxwrxwrxw
        // type format to the digits required by chmod
        int perms = attributes.getAttributes();
    
        // Bits 0-2 are owner read/write/execute, bits 3-5 group, bits 6-8 others. Each triple
        // becomes one octal digit: 0x1FF gives "777", and 0x4B (bits 0,1,3,6) gives "644".
        int user = 0;
    
        if ((perms & 1) != 0){
            user += 4;
        }
        if ((perms & 2) != 0){
            user += 2;
        }
        if ((perms & 4) != 0){
            user += 1;
        }

        int group = 0;
        if ((perms & 0x8) != 0){
            group += 4;
        }
        if ((perms & 0x10) != 0){
            group += 2;
        }
        if ((perms & 0x20) != 0){
            group += 1;
        }
        
        int world = 0;
        if ((perms & 0x40) != 0){
            world += 4;
        }
        if ((perms & 0x80) != 0){
            world += 2;
        }
        if ((perms & 0x100) != 0){
            world += 1;
        }

        String permArg = Integer.toString(user) +
            Integer.toString(group) +
            Integer.toString(world);
    
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PumpStreamHandler handler = new PumpStreamHandler(out);
        NoScriptExecute proc = new NoScriptExecute(handler,
            new ExecuteWatchdog(5*1000));
        String[] commandLine = { "chmod", permArg, file };
        proc.setCommandline(commandLine);

        try {     
            int rc = proc.execute();
            if (rc != 0){
                throw new ServiceException(1, out.toString());
            }
        } catch (IOException ie){
            throw new ServiceException(ie);
        }

    }
    
    /**
     * Sets a file as executable.
     */
    
    public void setFileExecutable(String file)
        throws ServiceException {
        FileAttributes attributes = new FileAttributes();
        // Execute for owner, group and others (292), added to the bits the file has: the
        // PosixFilePermission order is the bit order of FileAttributes.
        int perms = 292;
        try {
            for (PosixFilePermission p : Files.getPosixFilePermissions(Paths.get(file))) {
                perms |= 1 << p.ordinal();
            }
        } catch (IOException ie) {
            throw new ServiceException(ie);
        }
        attributes.setAttributes(perms);

        setFileAttributes(file, attributes);
    }

    /**
     * Setting the creation time of a file is not supported.
     */
     
    public void setFileCreated(String fileName, long date)
         throws ServiceException {
         throw new ServiceException(2,
                                    "In setFileCreated");
    }

    /**
     * Sets the modification time of a file.
     */
     
    public void setFileModified(String fileName, long date)
         throws ServiceException {
        File file = new File(fileName);
        Method lastModified = null;
        try {
            // Looked up by reflection so this class still loads on a runtime whose File lacks
            // setLastModified. In that case the call fails with code 305.
            lastModified = File.class.getMethod("setLastModified",
                                                new Class[] {Long.TYPE});
            Object[] args = new Object[1];
            args[0] = new Long(date);
            lastModified.invoke(file, args);
        } catch (NoSuchMethodException nme) {
            throw new ServiceException(305);
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Setting the creation, modification and access times of a file
     * is not supported.
     */
     
    public void setFileTimes(String fileName,
                             long creationDate,
                             long accessDate,
                             long writeDate)
         throws ServiceException {
         throw new ServiceException(2,
                                    "In setFileTimes");
    }
 
}

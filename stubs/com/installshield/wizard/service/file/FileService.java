/* Stand-in for the installer framework, written from the project's calls (not the framework itself). */
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

/** File operations on plain string paths. */
public interface FileService {
    String getParent(String path) throws ServiceException;
    String[] getPartitionNames() throws ServiceException;
    int getPartitionType(String name) throws ServiceException;
    boolean isDirectory(String path) throws ServiceException;
    boolean isFile(String path) throws ServiceException;
    boolean fileExists(String path) throws ServiceException;
    boolean canRead(String path) throws ServiceException;
    boolean isDirectoryWritable(String path) throws ServiceException;
    String[] readAsciiFile(String path) throws ServiceException;
    void appendToAsciiFile(String path, String[] lines) throws ServiceException;
    void createAsciiFile(String path, String[] lines) throws ServiceException;
    /** Bare names of the children; mask 2 keeps directories only. */
    String[] getDirectoryList(String dir, int mask) throws ServiceException;
    void copyFile(String from, String to, boolean overwrite) throws ServiceException;
    void deleteFile(String path) throws ServiceException;
    void createDirectory(String path) throws ServiceException;
    void validateFileName(String path) throws ServiceException;
    void setFileAttributes(String file, com.installshield.util.FileAttributes attributes) throws ServiceException;
    void setFileModified(String file, long date) throws ServiceException;
}

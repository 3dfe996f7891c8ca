/*
 * Wraps a RandomAccessFile for a single path so callers can query its length, read byte ranges and
 * append bytes or text. The file is opened read-only or read-write in the constructor and released
 * by close. Every I/O failure is printed and swallowed, so callers get a zero length, a partly
 * filled buffer or a silent no-op instead of an exception.
 */
package fentario.mchatcore.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FentarioFileHandle
{
    java.io.RandomAccessFile mRandomAccessFile;
    String mFileWay;

    public FentarioFileHandle(String filename, boolean isReadOnly)
    {
        mRandomAccessFile = null;
        mFileWay = null;
        mFileWay = filename;
        try
        {
            // Mode "r" opens the file read-only, and "rw" creates it if it is absent; if opening
            // throws, the field stays null.
            mRandomAccessFile = new RandomAccessFile(new File(mFileWay), isReadOnly ? "r" : "rw");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public void close()
    {
        if (mRandomAccessFile != null)
        {
            try
            {
                mRandomAccessFile.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // Clearing the field makes a second close a no-op.
            mRandomAccessFile = null;
        }
    }

    public long getFileLen()
    {
        long fileLen = 0;
        try
        {
            fileLen = mRandomAccessFile.length();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return fileLen;
    }

    public byte[] readFile(long index, int readLen)
    {
        long fileLen = getFileLen();
        // Clamps the request to the bytes left in the file: fileLen 100, index 90, readLen 20
        // gives a 10-byte buffer.
        readLen = (readLen + index > fileLen) ? (int) (fileLen - index) : readLen;
        byte[] buf = new byte[readLen];
        try
        {
            mRandomAccessFile.seek(index);
            // A single read may fill fewer bytes than requested; any slots it leaves stay zero.
            mRandomAccessFile.read(buf);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return buf;
    }

    public void appendBin(byte[] buf)
    {
        try
        {
            // Seeking to the current length before every write sends data to the end, wherever an
            // earlier readFile left the file pointer.
            mRandomAccessFile.seek(mRandomAccessFile.length());
            mRandomAccessFile.write(buf);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void appendString(String str)
    {
        // String.getBytes uses the platform default charset.
        appendBin(str.getBytes());
    }
}

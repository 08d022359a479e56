/*
 * Copies everything left in an input stream into a file at the given path when moveIt is called.
 * The output file is closed afterwards, but the input stream is not, so the caller must close it.
 */
package com.elvalia.beautylib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMover
{
    InputStream in;
    String newFileName;

    public FileMover(InputStream in, String newFileName)
    {
        this.in = in;
        this.newFileName = newFileName;
    }

    public void moveIt() throws IOException
    {
        OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(newFileName)));
        byte[] buffer = new byte[1024];
        int numread = 0;
        // read returns -1 only at end of stream, so a read of zero bytes just repeats the loop.
        while ((numread = in.read(buffer)) >= 0)
        {
            out.write(buffer, 0, numread);
        }
        out.flush();
        out.close();
    }
}

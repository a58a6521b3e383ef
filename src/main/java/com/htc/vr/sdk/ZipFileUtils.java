/*
 * Holds the files of a ZIP archive as an in-memory map from entry name to bytes, with the text of
 * any Readme.txt entry kept in readme. The public constructor fills the map by streaming the
 * archive under a single five-second budget for the whole read, skipping entries whose names
 * contain relative path parts. loadDefault instead builds one cached instance from three asset
 * files of a built-in render model, stored under names of the form Overlay/<model><ext>.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipFileUtils {
    private static final String TAG = "ZipFileUtils";

    /**
     * Entry name to full file bytes; the public constructor replaces this with parser's result,
     * which is null for a null stream or a timeout.
     */
    HashMap<String, byte[]> fileMap = new HashMap<String, byte[]>();

    /**
     * Text of Readme.txt when the archive has one, otherwise "None"; loadDefault sets its own
     * text.
     */
    String readme = "None";

    public ZipFileUtils(InputStream is) {
        fileMap = parser(is);
    }

    // added for default render model
    private ZipFileUtils() {
    }

    /**
     * Cached by loadDefault and built only once.
     */
    static ZipFileUtils defaultZip = null;

    /**
     * Reads every entry in one pass under a single 5000 ms budget measured from the start, checked
     * inside each copy loop and after each entry; running over returns null and drops everything
     * read. An IOException ends the loop but returns the entries gathered so far.
     */
    private HashMap<String, byte[]> parser(InputStream is) {
        Log.d(TAG, "ZipFileUtils::parser() Begin");
        HashMap<String, byte[]> newZip = null;
        if (null != is) {
            newZip = new HashMap<String, byte[]>();
            try
            {
                int totalCompressedSize = 0, totalFileSize = 0, totalReadSize = 0;
                ZipInputStream zis = new ZipInputStream(is);
                ZipEntry zEntry;
                byte[] buf = new byte[1024];

                long beginTS = System.nanoTime()/(1000*1000);
                long timeoutMS = 5000;
                Log.d(TAG, "ZipFileUtils::parser() loading");
                while(null!=(zEntry=zis.getNextEntry()))
                {
                    // Directory entries store nothing but still go through the time check below.
                    if ( !zEntry.isDirectory() )
                    {
                        // Readme.txt text is collected into readme before the general copy below.
                        if ( zEntry.getName().equals("Readme.txt") )
                        {
                            int len = 0;
                            byte[] rBuf = new byte[1024];
                            ByteArrayOutputStream rBaos = new ByteArrayOutputStream();
                            do{
                                len = zis.read(rBuf);
                                if ( len > 0 )
                                {
                                    // Each chunk is appended, and readme holds all read so far.
                                    rBaos.write(rBuf, 0, len);
                                    readme = rBaos.toString();
                                }
                            }
                            while(len>0 && ((System.nanoTime()/(1000*1000)-beginTS) <= timeoutMS));
                            // The loop only leaves with data still pending when the time ran out
                            if ( len > 0 )
                            {
                                Log.e(TAG, "ZipFileUtils::parser() loading timeout!");
                                zis.closeEntry();
                                return null;
                            }
                        }

                        String current = zEntry.getName();
                        // These sizes only feed the summary log line.
                        long fileSize = zEntry.getSize();
                        long compressedSize = zEntry.getCompressedSize();

                        //avoid from reference to parent's directory
                        //Ex:../keyname/file
                        //Ex:./keyname/file
                        if ( current.contains("../") || current.contains("./") ) {
                            Log.w(TAG, "ZipFileUtils::parser() : File[" + current + "] in ZIP file is illegal.");
                            continue;
                        }

                        // Copies the entry in 1024-byte chunks until read returns -1 at the end of
                        // the entry.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] fileBuf = null;
                        int hasWriteSize = 0;
                        do
                        {
                            hasWriteSize = zis.read(buf, 0, buf.length);
                            if ( hasWriteSize!=-1 )
                            {
                                baos.write(buf, 0, hasWriteSize);
                            }
                        }while(hasWriteSize!=-1 && ((System.nanoTime()/(1000*1000)-beginTS) <= timeoutMS));

                        // The loop only leaves before the end of the entry when the time ran out
                        if ( hasWriteSize!=-1 )
                        {
                            Log.e(TAG, "ZipFileUtils::parser() loading timeout!");
                            zis.closeEntry();
                            return null;
                        }

                        if ( null==(fileBuf=baos.toByteArray()))
                        {
                            Log.d(TAG,"Load compFile ["+current+"] failure");
                        }
                        else
                        {
                            // A repeated entry name replaces the bytes stored earlier.
                            newZip.put(current, fileBuf);
                            totalCompressedSize += (int)compressedSize;
                            totalFileSize += (int)fileSize;
                            totalReadSize += fileBuf.length;
                        }
                        zis.closeEntry();
                    }

                    // Checked after every entry, so a slow run stops even when no copy loop was
                    // cut short.
                    if ( (System.nanoTime()/(1000*1000)-beginTS) > timeoutMS )
                    {
                        Log.e(TAG, "ZipFileUtils::parser() loading timeout!");
                        zis.closeEntry();
                        return null;
                    }
                }
                Log.i(TAG, "Compress Data Info : FS = "+totalFileSize+" CPS = "+totalCompressedSize+" RS = "+ totalReadSize);
            }
            catch(IOException e)
            {
                Log.d(TAG, "ZipFileUtils::parser() e = " + e);
            }
        }

        Log.d(TAG, "ZipFileUtils::parser() End");
        return newZip;
    }

    /**
     * Returns the whole asset as bytes, or null when it can't be opened or read; the stream closes
     * on its own.
     */
    static byte[] read(Context context, String fileName) {
        Log.i(TAG, "open " + fileName);
        byte[] buff = null;
        try (InputStream is = context.getAssets().open(fileName)) {
            int size = is.available();
            // Read the entire asset into a local byte buffer; readFully reads until it is full.
            buff = new byte[size];
            new DataInputStream(is).readFully(buff);
        } catch (IOException e) {
            e.printStackTrace();
            buff = null;
        }
        return buff;
    }

    /**
     * Builds the instance on the first call and returns that same object afterwards; the Context
     * is only used on the first call.
     */
    static ZipFileUtils loadDefault(Context context) {
        if (defaultZip != null)
            return defaultZip;

        // Assigned before the assets load, so the cached object's map is filled in place.
        defaultZip = new ZipFileUtils();
        byte[] buff = null;
        String model = "vr_controller_tank_0_8";
        String type = ".mtl";
        // Example: the .mtl pass opens
        // rendermodels/vr_controller_tank_0_8/vr_controller_tank_0_8.mtl and stores it as
        // Overlay/vr_controller_tank_0_8.mtl.
        String fname = "rendermodels/" + model + "/" + model + type;

        buff = read(context, fname);

        // A missing asset is skipped, so the map can hold fewer than three files.
        if (buff != null) {
            defaultZip.fileMap.put("Overlay/" + model + type, buff);
        }

        type = ".obj";
        fname = "rendermodels/" + model + "/" + model + type;

        buff = read(context, fname);
        if (buff != null) {
            defaultZip.fileMap.put("Overlay/" + model + type, buff);
        }

        type = ".png";
        fname = "rendermodels/" + model + "/" + model + type;

        buff = read(context, fname);

        if (buff != null) {
            defaultZip.fileMap.put("Overlay/" + model + type, buff);
        }

        defaultZip.readme = "I am client testing render model file for Default";
        return defaultZip;
    }
}

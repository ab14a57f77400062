/*
 * Downloads a configuration document and, if AdConfigParser accepts it, saves the same bytes as
 * the local rule file. It then collects today's results and prepares OfflineDataUpdater's download
 * queue. Whether every step of that chain succeeded becomes ExtraConfig's enabled flag. cancel
 * only sets a flag that run checks at its exit points, so a cancelled run skips the final update.
 */
package unnamed;

import com.evleria.tools.HttpHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileSaveThread extends Thread {
    private boolean keepRunning = true;
    private String sourceUrl = null;

    public FileSaveThread(String url) {
        super();
        sourceUrl = url;
    }

    @Override
    public void run() {
        boolean result = false;
        HttpHelper help = new HttpHelper();
        InputStream input = HttpHelper.openStream(sourceUrl);
        // The buffered stream lets the bytes the parser reads be replayed through mark and reset,
        // so one response is both parsed and written to disk.
        BufferedInputStream bis = new BufferedInputStream(input, 1024 * 1024);
        // A null stream with the thread still running falls through to setEnabled with result
        // false.
        if (input == null) {
            if (!keepRunning) {
                help.shutdownClient();
                return;
            }
        } else {
            File fileFolder;
            try {
                // Add mark for multiple read
                if (bis.markSupported()) {
                    bis.mark(1024);
                }

                result = AdConfigParser.parseAdConfig(bis, false);

                // Only a parsed config is written, so a response the parser rejects never replaces
                // the existing rule file.
                if (result == true) {
                    // Reset Buffered InputStream for next read
                    if (bis.markSupported()) {
                        bis.reset();
                    }

                    // Make sure if required extra folder has been created
                    fileFolder = new File(ExtraConfig.extraPath);
                    if (!fileFolder.exists()) {
                        fileFolder.mkdirs();
                    }

                    // Write to the local rule file
                    File ruleFile = new File(fileFolder,
                            OfflineDataUpdater.ruleFileName);
                    result = writeToFile(bis, ruleFile);
                }
            } catch (IOException e2) {
                result = false;
                e2.printStackTrace();
            }
            // Each later step runs only if all earlier ones succeeded.
            if (result == true) {
                result = ExtraConfig.getInstance().collectTodayResults();
            }

            // Prepare download queue if everything works fine
            if (result == true) {
                OfflineDataUpdater.prepareDownloadQueue();
            }
            if (!keepRunning) {
                help.shutdownClient();
                return;
            }
        }

        // Reached only when not cancelled; result reflects the whole chain.
        ExtraConfig.getInstance().setEnabled(result);
        help.shutdownClient();
        if (!keepRunning) {
            return;
        }
        return;
    }

    public void cancel() {
        keepRunning = false;
    }

    /**
     * Copies the rest of the stream in 5 KB chunks and closes both streams on success; any
     * exception returns false.
     */
    private boolean writeToFile(BufferedInputStream bis, File file) {
        BufferedOutputStream bos;
        byte[] buffer = new byte[1024 * 5];
        int size;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            while ((size = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, size);
            }
            bos.flush();
            if (bis != null)
                bis.close();
            if (bos != null)
                bos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}

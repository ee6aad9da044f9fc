package cz.alvevo.cncdatatransfer;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

class FileReadTask implements Runnable {
    final EditFileActivity activity;
    String content;
    final Handler handler;
    String error;

    FileReadTask(EditFileActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        this.content = "";
    }

    @Override
    public void run() {
        char[] buffer = new char[1024];
        // The builder and the shown text are cleared before reading, so a reload never appends to
        // old content.
        activity.contentBuilder.setLength(0);
        InputStreamReader reader = null;
        try {
            handler.post(new ClearTextRunnable(this));
            reader = new InputStreamReader(new FileInputStream(activity.file.getPath()), activity.settings.viewSettings.getCharset());
            int numRead;
            // Reads 1024 chars per pass with a 10 ms pause between them. The loop stops at end of
            // file or as soon as activity.loadCancelled is true.
            while ((numRead = reader.read(buffer)) != -1 && !activity.loadCancelled.get()) {
                synchronized (this) {
                    // Only numRead chars are copied, so a short last read adds no stale chars from
                    // the previous pass.
                    content += new String(Arrays.copyOf(buffer, numRead));
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new AppendOutputRunnable(this));
            }
        } catch (IOException e) {
            error = e.getMessage();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        // Posted even after an IOException, so the UI always leaves the loading state and shows
        // the error.
        handler.post(new LoadCompleteRunnable(this));
    }
}

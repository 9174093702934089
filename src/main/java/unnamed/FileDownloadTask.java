/*
 * Downloads a URL into the task's file, resuming from the bytes already on disk with an HTTP Range
 * request and retrying until it succeeds, is cancelled or hits the failure limit. Each attempt
 * opens the file at its end, builds a fresh HttpClient and checks the status. A 302 rewrites url,
 * a 416 retries without Range, and otherwise the response must be a 206 with Range or a 200
 * without. The body is then streamed into the file while info's downloaded count and the speed are
 * updated. After the loop the listener learns the outcome, and log writes each step to a per-task
 * file through FileLogger.
 */
package unnamed;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public abstract class FileDownloadTask extends DownloadTask
{
    /**
     * Current request target; each 302 replaces it, so later attempts, and later calls to
     * download, go straight to the redirected location.
     */
    protected String url;

    public FileDownloadTask(String url, String destDir, TaskInfo info, TaskListener<DownloadTask> listener)
    {
        super(url, destDir, info, listener);
        this.url = url;
    }

    @Override
    public void download()
    {
        // A task already marked FINISHED returns at once without touching the file or the
        // listener.
        if (info.getState() == TaskInfo.TaskState.FINISHED)
        {
            log("文件已下载！！");
            return;
        }
        boolean sucess = false;
        long usedTime = System.currentTimeMillis();
        // Kept across retries: the next request is sent without a Range header after a 416
        boolean r416 = false;
        // Failed attempts are tallied here; redirects and size-mismatch restarts decrement before
        // throwing so the catch's increment nets to zero, and a 416 lowers it by one and goes
        // straight to the next attempt.
        int count = 0;
        while (!sucess && !isCancelled())
        {
            HttpClient httpclient = null;
            HttpGet httpRequest = null;
            InputStream input = null;
            RandomAccessFile raf = null;
            boolean range = false;
            try
            {
                // count is reset whenever bytes arrive, so this stops, in error, after five attempts
                // in a row that make no progress.
                if (count >= 5)
                {
                    break;
                }
                // Resume point is whatever the file already holds, e.g. a 4000-byte partial file
                // makes the request ask for bytes=4000-.
                long startByte = file.length();
                // "rw" keeps the existing bytes, and the seek puts the write position at their end
                // so new data is appended.
                raf = new RandomAccessFile(file, "rw");
                raf.seek(startByte);
                httpclient = HttpClientFactory.create();
                httpRequest = new HttpGet(url);
                log("realUri == " + url);

                // The range flag records whether Range was actually sent, so the status check can
                // demand 206 for a ranged request and 200 for a full one.
                if (startByte > 0 && !r416)
                {
                    httpRequest.addHeader("Range", "bytes=" + startByte + "-");
                    range = true;
                }

                log("---taskId:" + info.getTaskId() + ",Range---startByte:" + startByte
                        + "---Name:" + file.getName() + "---url:" + url);
                HttpResponse response = httpclient.execute(httpRequest);
                int sc = response.getStatusLine().getStatusCode();
                log("statusCode == " + sc);
                if (sc == 302)
                {
                    // The redirect body is not needed, so the request is aborted; the first
                    // non-empty Location header becomes the new target.
                    if (httpRequest != null)
                    {
                        httpRequest.abort();
                    }

                    String location = null;
                    Header[] hdrs = response.getHeaders("Location");
                    for (Header h : hdrs)
                    {
                        String x = h.getValue();
                        if (!TextUtils.isEmpty(x))
                        {
                            location = x;
                            break;
                        }
                    }
                    // The redirect target is rebuilt from protocol, host with port, path and
                    // query, with each non-empty segment URL-encoded and escapes already in it
                    // kept. URLEncoder writes a space as "+", and a literal "+" as "%2B", so the
                    // replace only touches spaces: "/a b/c" becomes "/a%20b/c".
                    URL redirectUrl = new URL(location);
                    String host = redirectUrl.getAuthority();
                    String path = redirectUrl.getPath();
                    String[] qs = path.split("/");
                    StringBuffer sb = new StringBuffer();
                    sb.append(redirectUrl.getProtocol());
                    sb.append("://");
                    sb.append(host);
                    for (String _path : qs)
                    {
                        if (!TextUtils.isEmpty(_path))
                        {
                            sb.append("/");
                            sb.append(URLEncoder.encode(_path).replace("%25", "%"));
                        }
                    }
                    url = sb.toString().replace("+", "%20") + (redirectUrl.getQuery() != null ? "?" + redirectUrl.getQuery() : "");
                    count--;
                    // Throwing routes through catch and finally, which release this attempt's
                    // resources before the loop retries with the rewritten url.
                    throw new Exception();
                }

                else if (sc == 416)
                {
                    // 416 means the requested range cannot be satisfied; the next attempt asks for
                    // the whole body so its length can be compared with the file on disk.
                    r416 = true;
                    count--;
                    continue;
                } else if (!((sc == 206 && range) || (sc == 200 && !range)))
                {
                    // Reached for any other status, or when 206 or 200 does not match whether
                    // Range was sent; it counts as a failed attempt.
                    throw new Exception();
                }

                HttpEntity entity = response.getEntity();
                long leftByte = entity.getContentLength();

                if (r416)
                {
                    // After a 416 the full-body length is compared with the file: 10000 bytes on
                    // disk and a 10000-byte body mean the file is complete, while any other size
                    // deletes the file so the next attempt starts from zero.
                    if (leftByte == startByte)
                    {
                        sucess = true;
                        info.setTotal(leftByte);
                        log("直接完成下载");
                        break;
                    } else
                    {
                        log("对不上，删了重新下");
                        r416 = false;
                        file.delete();
                        count--;
                        throw new Exception();
                    }
                }
                // Downloaded starts at the bytes already on disk, so progress continues from the
                // resume point rather than from zero.
                info.setDownloaded(startByte);
                // Total is the bytes on disk plus the bytes still to come, e.g. 4000 + 6000 =
                // 10000. An unknown length (-1) leaves the total unknown.
                info.setTotal(leftByte < 0 ? leftByte : startByte + leftByte);
                log(Thread.currentThread().getId() + "---taskId:" + info.getTaskId() + "---raf.getFilePointer after seek:" + raf.getFilePointer() + "---Total:" + info.getTotal());

                // Nothing is read when the file already covers a known total; an unknown total
                // (-1) skips this check.
                if (startByte >= info.getTotal() && info.getTotal() > 0)
                {
                    sucess = true;
                    break;
                }

                input = entity.getContent();
                byte[] b_size = new byte[1024];//缓冲区大小
                long tstart = System.currentTimeMillis();
                int downByte = 0;
                int cByte = -1;
                while ((cByte = input.read(b_size)) != -1)
                {
                    // Cancellation is checked after each read; the bytes just read are discarded
                    // and success stays false.
                    if (isCancelled())
                    {
                        break;
                    }
                    count = 0;
                    raf.write(b_size, 0, cByte);
                    // Downloaded advances only after the bytes are written, so it tracks what the
                    // file holds.
                    info.setDownloaded(info.getDownloaded() + cByte);
                    long tend = System.currentTimeMillis();
                    downByte += cByte;
                    // Speed is recomputed about once per second as bytes * 1000 / elapsed ms, e.g.
                    // 512000 bytes in 1250 ms gives 409600 bytes/s. Progress is reported through
                    // onProgress at the same time.
                    if (tend > tstart + 1000)
                    {
                        setSpeed((int) (downByte * 1000 / (tend - tstart)));//下载速度
                        if (listener != null)
                        {
                            listener.onProgress(this);
                        }
                        tstart = tend;
                        downByte = 0;
                    }
                }
                // Reaching end of stream without cancellation marks the download as successful.
                if (!isCancelled())
                {
                    sucess = true;
                }
            } catch (Exception e)
            {
                // A cancelled task leaves the loop without counting the exception as a failed
                // attempt.
                if (isCancelled())
                {
                    break;
                }
                count++;
                log("重试 rangeErrorCount:" + count);
                log("FileDownloadr Exception:" + (e != null ? e.getClass().getSimpleName() : "error null") + "---" + info.getTaskId());
                if (e != null && FileLogger.debug)
                {
                    e.printStackTrace();
                }
            } finally
            {
                // Runs after every attempt, including break and continue, so each attempt's
                // request, client, file and stream are released before the next attempt opens new
                // ones.
                try
                {
                    if (httpRequest != null)
                    {
                        httpRequest.abort();
                    }
                    if (httpclient != null)
                    {
                        httpclient.getConnectionManager().shutdown();
                    }
                    if (raf != null)
                    {
                        raf.close();
                    }
                    if (input != null)
                    {
                        input.close();
                    }
                } catch (Exception e)
                {
                    if (e != null && FileLogger.debug)
                    {
                        e.printStackTrace();
                    }
                }

            }
        }


        // Used time and the final state are only recorded when a listener is set. Success goes to
        // onFinished and errors go to onError. A cancelled task gets neither call.
        if (listener != null)
        {
            // Used time accumulates across calls to download, adding this call's elapsed
            // milliseconds to the stored total.
            info.setUsedTime(info.getUsedTime() + (System.currentTimeMillis() - usedTime));

            if (sucess)
            {
                info.setState(TaskInfo.TaskState.FINISHED);
                listener.onFinished(this);
                log("download finish----------");
            } else if (!cancelled)
            {
                info.setState(TaskInfo.TaskState.ERROR);
                listener.onError(this);
                log("download error----------");
            }
        }


        log("FileDownloader:" + "isCancelled():" + isCancelled() + ",finish:" + sucess);
        if (isCancelled())
        {
            log("info.getDownloaded():" + info.getDownloaded() + ",info.getTotal():" + info.getTotal() + " cancelled ");
        } else
        {
            log("info.getDownloaded():" + info.getDownloaded() + ",info.getTotal():" + info.getTotal() + " successfully");
        }
    }

    /**
     * Lines go to a file named after the task id with a ".log" suffix; FileLogger writes only
     * while its debug flag is set.
     */
    public void log(String log)
    {
        FileLogger.logToFile(log, info.getTaskId() + ".log");
    }

}

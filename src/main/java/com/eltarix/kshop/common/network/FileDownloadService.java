/*
 * Downloads one URL per intent into a local file, taking the url, dest, buffer_size and
 * result_receiver extras. Progress goes to the optional ResultReceiver as result codes 0 to 3,
 * each with a Bundle holding the url, destination, expected size and bytes read so far: once at
 * start, once per buffer read, then once at the end or on an I/O error. As an IntentService it
 * handles intents one at a time off the main thread.
 */
package com.eltarix.kshop.common.network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.os.ResultReceiver;

import com.eltarix.kshop.common.util.AppLog;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 파일 다운로드 인텐트 서비스
 */
public class FileDownloadService extends IntentService {
    public FileDownloadService() {
        super("FileDownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.log("FileDownloadService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.log("FileDownloadService", "onDestroy");
    }

    /**
     * 파일을 다운로드하고 다운로드 상태 정보를 수신자에 전송한다
     * @param intent 인텐트
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        InputStream is = null;
        FileOutputStream fos = null;

        String urlString = intent.getStringExtra("url");
        String destPath = intent.getStringExtra("dest");
        // Bytes read per chunk, 1024 unless the caller sets buffer_size; this also sets how often
        // progress is sent.
        int bufferSize = intent.getIntExtra("buffer_size", 1024);
        ResultReceiver receiver = intent.getParcelableExtra("result_receiver");

        AppLog.log("FileDownloadService", String.format("onHandleIntent. url : %s, dest : %s", urlString, destPath));

        int fileSize = 0;
        int downloadSize = 0;

        // 다운로드 상태 : 0 시작, 1 진행, 2 완료, 3 오류
        try {
            URL url = new URL(urlString);
            URLConnection conn = url.openConnection();
            conn.connect();

            // getContentLength returns -1 when the server sends no length, so receivers can get -1
            // as the file size.
            fileSize = conn.getContentLength();

            if (receiver != null) {
                sendDownloadStatus(receiver, 0, urlString, destPath, fileSize, 0);
            }

            // input stream to read file - with 8k buffer
            is = new BufferedInputStream(conn.getInputStream());

            // Output stream to write file
            fos = new FileOutputStream(destPath);

            int data;
            byte[] buffer = new byte[bufferSize];
            // Example: a 2500 byte file read in full 1024 byte chunks sends progress with 1024,
            // 2048 and then 2500 bytes.
            while ((data = is.read(buffer)) != -1) {
                downloadSize += data;

                if(receiver != null) {
                    sendDownloadStatus(receiver, 1, urlString, destPath, fileSize, downloadSize);
                }

                fos.write(buffer, 0, data);
            }

            if(receiver != null) {
                sendDownloadStatus(receiver, 2, urlString, destPath, fileSize, downloadSize);
            }

        }
        catch(IOException e) {
            e.printStackTrace();

            if(receiver != null) {
                sendDownloadStatus(receiver, 3, urlString, destPath, fileSize, downloadSize);
            }
        }
        finally {
            // Both streams are closed on every path, and errors while closing are ignored so they
            // cannot change the status already sent.
            if(fos != null) {
                try {
                    fos.flush();
                    fos.close();
                }
                catch(IOException e) {}
            }

            if(is != null) {
                try {
                    is.close();
                }
                catch(IOException e) {}
            }
        }
    }

    /**
     * 다운로드 정보 데이터를 조합하고 수신자에 전송한다
     * @param receiver 결과 수신자
     * @param what 다운로드 상태 유형
     * @param url URL
     * @param dest 다운로드 받을 경로
     * @param fileSize 파일 크기
     * @param downloadSize 다운로드 크기
     */
    private void sendDownloadStatus(ResultReceiver receiver, int what, String url, String dest, int fileSize, int downloadSize) {
        // A new Bundle is built for each call; the status code travels as the result code, not
        // inside the Bundle.
        Bundle data = new Bundle();
        data.putString("url", url);
        data.putString("dest", dest);
        data.putInt("file_size", fileSize);
        data.putInt("download_size", downloadSize);

        receiver.send(what, data);
    }

}

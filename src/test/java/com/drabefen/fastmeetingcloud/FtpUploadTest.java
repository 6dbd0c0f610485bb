package com.drabefen.fastmeetingcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.drabefen.fastmeetingcloud.activity.FeedbackActivity;
import com.drabefen.fastmeetingcloud.dialog.NoNetDialog;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Scanner;
import java.util.zip.ZipFile;

/** Feedback and crash reports uploaded to an FTP server on 127.0.0.1:18021. */
@RunWith(RobolectricTestRunner.class)
public class FtpUploadTest extends EntryFlow {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    /**
     * Null until startFtp runs; stopFtp checks for that so a test that never started the server
     * still tears down.
     */
    private FtpServer ftp;

    private void startFtp(String user, String password) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Address and port are fixed; the tests pass only if the app's uploads reach this
        // listener.
        listener.setServerAddress("127.0.0.1");
        listener.setPort(18021);
        factory.addListener("default", listener.createListener());
        BaseUser account = new BaseUser();
        account.setName(user);
        account.setPassword(password);
        // Home is the temporary folder's root, so upload paths such as android/feedback and
        // android/crash appear under it and are removed after the test.
        account.setHomeDirectory(home.getRoot().getPath());
        // WritePermission lets the account create the directories and files an upload needs.
        account.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(account);
        ftp = factory.createServer();
        ftp.start();
    }

    @After
    public void stopFtp() {
        if (ftp != null) {
            ftp.stop();
        }
    }

    private static Dialog waitForDialog(int button) {
        // The failure and success dialogs are told apart by which button they contain, so the wait
        // checks for both a showing dialog and the given button.
        runUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(button) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedbackShowsNoNetworkAndFailureThenArrivesOnRetry() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edtTxt_feedback)).setText("声音断续");
        View send = activity.findViewById(R.id.btn_send);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network info is kept for restoring later; a null active network makes the
        // send show the no-network dialog at once, with no wait.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoNetDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // network back: emoji alone leave nothing to send, and the failure shows
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((EditText) activity.findViewById(R.id.edtTxt_feedback)).setText("\uD83D\uDE00");
        send.performClick();
        // Cancel dismisses this failure dialog, so the next waitForDialog cannot match it while it
        // is still showing.
        waitForDialog(R.id.btn_tryout).findViewById(R.id.btn_cancel).performClick();

        // no FTP server: the connection is refused
        ((EditText) activity.findViewById(R.id.edtTxt_feedback)).setText("声音断续");
        send.performClick();
        // Kept so that its retry button can be pressed once the server has been started.
        Dialog failed = waitForDialog(R.id.btn_tryout);

        startFtp("feedback", "feedback123");
        failed.findViewById(R.id.btn_tryout).performClick();
        Dialog success = waitForDialog(R.id.btn_ok);
        // Exactly one zip is expected, so neither earlier attempt may have left a file on the
        // server.
        File[] zips = new File(home.getRoot(), "android/feedback").listFiles();
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            // The \A delimiter makes next() return the whole entry as one token.
            String xml = new Scanner(zip.getInputStream(zip.getEntry("Feedback.xml")), "UTF-8").useDelimiter("\\A").next();
            assertTrue(xml, xml.contains("<Text>声音断续</Text>"));
        }
        success.findViewById(R.id.btn_ok).performClick();
        // Pressing OK on the success dialog finishes the feedback screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uncaughtExceptionLeavesReportOnFtpServer() throws Exception {
        // The crash report uses its own account; its file lands under android/crash in the same
        // home.
        startFtp("errorreport", "YOUR_FTP_PASSWORD");
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash for the report");
        });
        // The exception is thrown on a separate thread, so the default uncaught-exception handler
        // receives it rather than JUnit.
        thread.start();
        // Waits up to 30 s for the thread to die; the assertions rely on the report being on the
        // server by then.
        thread.join(30000);
        File[] reports = new File(home.getRoot(), "android/crash").listFiles();
        assertEquals(1, reports.length);
        assertTrue(reports[0].getName().endsWith("_Report.xml"));
        String xml = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("IllegalStateException: crash for the report"));
    }
}

/*
 * Robolectric tests send and receive media in a chat between the signed-in member and Bob,
 * checking what reaches Bob's own hub connection and the server's upload folder. Before each test
 * the server, both sign-ins and the messaging service start, Bob's socketServer proxy records
 * every message he receives into bobGot, and a MediaStore provider lists one picture written under
 * the app's files directory. Most tests walk the real screen chain from the attach dialog: each
 * started-for-result activity is built from the intent its caller fired, and answer hands the
 * results back from the innermost screen outwards. Delivery is asynchronous, so tests poll with
 * waitFor and then compare the downloaded bytes with PICTURE.
 */
package com.ralnerix.wave52;

import static com.ralnerix.wave52.TestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnerix.wave52.Activity.CameraImageConfirmationActivity;
import com.ralnerix.wave52.Activity.ChatScreenActivity;
import com.ralnerix.wave52.Activity.GalleryActivity;
import com.ralnerix.wave52.Activity.GalleryImagesConfirmationActivity;
import com.ralnerix.wave52.Activity.ShowAlbumImagesActivity;
import com.ralnerix.wave52.Activity.VideoPlayerActivity;
import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.Model.AlbumImages;
import com.ralnerix.wave52.Service.SignalRService;
import com.ralnerix.wave52.SignalRModels.Member;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Written to disk as the picture and compared byte for byte after upload and download; the
     * test never parses its content.
     */
    private static final byte[] PICTURE = "not really a jpeg, but bytes all the same".getBytes();
    /**
     * Static because Robolectric creates Pictures itself, so the provider reaches the file only
     * through this field. It is assigned after the provider is registered but before anything
     * queries it.
     */
    private static File picture;
    private Member me;
    private Member bob;
    private SignalRService service;
    private HubConnection bobConnection;
    private HubProxy bobProxy;
    /**
     * Filled from Bob's connection by received, so it shows what the server actually delivered to
     * him.
     */
    private List<MessageEntity> bobGot;

    /** The device's pictures: one folder with one picture, and no videos. */
    public static class Pictures extends RowsProvider {
        @Override
        protected Object[][] rows(Uri uri) {
            // A query whose URI mentions images gets one row holding the picture's path and 1.
            // Every other query, such as one for videos, gets no rows.
            return uri.toString().contains("images") ? new Object[][]{{picture.getAbsolutePath(), 1}} : new Object[0][];
        }

        /** MediaStore.scanFile, which the platform calls for a camera's file:// output. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method name, this returns the file URI of the given path under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    @Before
    public void signIn() throws Exception {
        startServer();
        me = TestSupport.signIn("15550000001");
        bob = TestSupport.signIn("15550000002");
        useSession(me);
        knowMember(bob);
        service = startService();
        bobConnection = hubConnection(bob);
        // Bob's proxy is created and its handler registered before the connection starts, so no
        // message can arrive unrecorded.
        bobProxy = bobConnection.createHubProxy("socketServer");
        bobGot = received(bobProxy);
        start(bobConnection);
        // Registers Pictures under the MediaStore authority so that the app's media queries reach
        // it.
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        folder.mkdirs();
        picture = new File(folder, "beach.jpg");
        Files.write(picture.toPath(), PICTURE);
    }

    @After
    public void stop() {
        service.onDestroy();
        bobConnection.stop();
        stopServer();
    }

    /** Picks one of the attach dialog's choices and answers the activity it starts. */
    private Intent attach(ChatScreenActivity chat, int choice) {
        chat.findViewById(R.id.attach_btn).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        // Lets the click handler run before the started activity is read.
        ShadowLooper.idleMainLooper();
        // peek leaves the intent queued, unlike the getNextStartedActivityForResult calls used in
        // the tests.
        return shadowOf(chat).peekNextStartedActivityForResult().intent;
    }

    /** Hands an activity's result back to the one that started it. */
    private static void answer(Activity from, Activity to, Intent request) {
        // The original request intent is passed so that Robolectric can match it to its request
        // code. The result code and data are whatever the finished activity set.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static byte[] download(String path) throws Exception {
        // URL comes from TestSupport, and try-with-resources closes the stream even if the read
        // fails.
        try (InputStream in = new URL(URL + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aPicturePickedInTheGalleryArrivesWithItsCaptionAndCanBeDownloaded() throws Exception {
        ChatScreenActivity chat = openChat(bob);
        // Choice 0 starts GalleryActivity, and the returned intent is used to build it.
        Intent toGallery = attach(chat, 0);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery).setup().get();
        RecyclerView albums = (RecyclerView) ((android.support.v4.app.FragmentPagerAdapter) ((android.support.v4.view.ViewPager)
                gallery.findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView().findViewById(R.id.chatList);
        albums.getLayoutManager().findViewByPosition(0).performClick();
        Intent toAlbum = shadowOf(gallery).getNextStartedActivityForResult().intent;
        ShowAlbumImagesActivity album = Robolectric.buildActivity(ShowAlbumImagesActivity.class, toAlbum).setup().get();
        ((RecyclerView) album.findViewById(R.id.member_list)).getLayoutManager().findViewByPosition(0).performClick();
        album.findViewById(R.id.done_btn).performClick();
        Intent toConfirm = shadowOf(album).getNextStartedActivityForResult().intent;
        GalleryImagesConfirmationActivity confirm = Robolectric.buildActivity(GalleryImagesConfirmationActivity.class, toConfirm).setup().get();
        ((EditText) confirm.findViewById(R.id.caption_edt)).setText("at the beach");
        confirm.findViewById(R.id.gallery_send).performClick();
        // Results go back innermost first, from confirm to album, album to gallery and gallery to
        // chat, the order in which the screens would close.
        answer(confirm, album, toConfirm);
        answer(album, gallery, toAlbum);
        answer(gallery, chat, toGallery);

        waitFor("Bob to get the picture", () -> bobGot.size() == 1);
        MessageEntity got = bobGot.get(0);
        // The caption typed on the confirmation screen travels as the message content, and the
        // content type is expected to be 2.
        assertEquals(2, got.getContentType());
        assertEquals("at the beach", got.getContent());
        // The uploaded file is fetched from the server's Images folder by the name the message
        // carries.
        assertArrayEquals(PICTURE, download("upload/Images/" + got.getMediaFileName()));
    }

    @Test
    public void aCameraPictureSentAsPoofReachesBobAsPoof() throws Exception {
        ChatScreenActivity chat = openChat(bob);
        Intent capture = attach(chat, 1);
        // The camera intent names its output file, and the test writes the bytes there itself.
        // RESULT_OK is returned with no data because the picture is already in the file.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), PICTURE);
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        Intent toConfirm = shadowOf(chat).getNextStartedActivityForResult().intent;
        CameraImageConfirmationActivity confirm = Robolectric.buildActivity(CameraImageConfirmationActivity.class, toConfirm).setup().get();
        // The poof button opens a dialog whose send button sends the picture as a poof.
        confirm.findViewById(R.id.camera_poof).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.poof_send)).performClick();
        answer(confirm, chat, toConfirm);

        waitFor("Bob to get the poof", () -> bobGot.size() == 1);
        assertTrue(bobGot.get(0).getIsSnapChat());
        // Bob's copy must carry the poof flag and an expiry of 10.
        assertEquals(10, bobGot.get(0).getChatExpiryTime());
        assertArrayEquals(PICTURE, download("upload/Images/" + bobGot.get(0).getMediaFileName()));
    }

    @Test
    public void aFailedUploadIsRetried() throws Exception {
        ChatScreenActivity chat = openChat(bob);
        // later.jpg does not exist yet, so the first upload fails and the row shows its retry
        // button.
        File later = new File(picture.getParentFile(), "later.jpg");
        ArrayList<AlbumImages> chosen = new ArrayList<>(Collections.singletonList(new AlbumImages(later.getAbsolutePath())));
        Intent pick = new Intent(chat, GalleryActivity.class);
        chat.startActivityForResult(pick, 0x202);
        // The result carries the chosen path under selectedPath with type 2, as a gallery pick
        // would.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedPath", chosen).putExtra("type", 2));
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        waitFor("the retry button", () -> list.getChildAt(0).findViewById(R.id.right_retry_btn).getVisibility() == TextView.VISIBLE);

        // Writing the file before pressing retry lets the second upload succeed.
        Files.write(later.toPath(), PICTURE);
        list.getChildAt(0).findViewById(R.id.right_retry_btn).performClick();
        waitFor("Bob to get the picture", () -> bobGot.size() == 1);
        assertArrayEquals(PICTURE, download("upload/Images/" + bobGot.get(0).getMediaFileName()));
    }

    @Test
    public void thePoofPlayerLetsGoOfItsMediaWhenItCloses() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the activity creates is recorded so that its final state can be
        // checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Media types 3 and 4 are each run through the whole lifecycle up to destroy.
        for (int type : new int[]{3, 4}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                    .putExtra("URI", Uri.fromFile(new File(picture.getParentFile(), "poof.mp4")).toString())
                    .putExtra("exptime", 10).putExtra("mediatype", type);
            Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().pause().stop().destroy();
        }
        assertEquals(3, players.size()); // the audio, and the video's length read twice
        for (ShadowMediaPlayer player : players) {
            // END is the state after release, so every player created must have been released.
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void aDocumentIsSentAndAReceivedOneDownloaded() throws Exception {
        ChatScreenActivity chat = openChat(bob);
        File archive = new File(picture.getParentFile(), "notes.zip");
        Files.write(archive.toPath(), PICTURE);
        // A zip picked through choice 3 must be refused with a toast and leave no saved message.
        shadowOf(chat).receiveResult(attach(chat, 3), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(archive)));
        assertEquals("You can send text, pdf and doc file only", ShadowToast.getTextOfLatestToast());
        assertTrue(new SQLController(chat).getChatHistory(bob.getId(), 1).isEmpty());

        File notes = new File(picture.getParentFile(), "notes.pdf");
        Files.write(notes.toPath(), PICTURE);
        // The pdf passes the same check and is sent, and Bob is expected to get content type 5.
        Intent pick = attach(chat, 3);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        waitFor("Bob to get the document", () -> bobGot.size() == 1);
        assertTrue(bobGot.get(0).getMediaFileName().endsWith(".pdf"));
        assertEquals(5, bobGot.get(0).getContentType());

        // Bob sends the same server file back as a document of size PICTURE.length, so the
        // download below fetches bytes the server already holds.
        MessageEntity back = SignalRServiceTest.text(bob, me.getId(), "5001", "");
        back.setContentType(5);
        back.setMediaFileName(bobGot.get(0).getMediaFileName());
        back.setMediaFileSize(PICTURE.length);
        bobProxy.invoke("SendMessage", back, bob);
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        // Two rows are expected: the sent pdf, and the received one at position 1.
        waitFor("the received document", () -> list.getAdapter().getItemCount() == 2);
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.left_dowanlod_btn).performClick();
        final MessageEntity received = ((com.ralnerix.wave52.Adapter.ConversationAdapter) list.getAdapter()).getItemList().get(1);
        // The received message from the adapter is polled until it is marked downloaded, and then
        // its local file is compared with PICTURE.
        waitFor("the download", received::isDownloaded);
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(received.getLocalFilePath()).toPath()));

        MessageEntity voice = SignalRServiceTest.text(bob, me.getId(), "5002", "");
        // A voice message of type 3 must show its file background on the received row at position
        // 2.
        voice.setContentType(3);
        voice.setMediaFileName("voice.m4a");
        voice.setMediaFileSize(PICTURE.length);
        bobProxy.invoke("SendMessage", voice, bob);
        waitFor("the received voice message", () -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(2).findViewById(R.id.left_chat_file_bg).getVisibility());
    }
}

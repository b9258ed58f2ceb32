/*
 * Binds a list of chat messages to a RecyclerView, deciding for each message whether the sent
 * (right) or received (left) bubble is shown, and which of its text, image/video or file views are
 * visible. Each bind first cancels the holder's running countdown and hides the toggled views
 * through hideAll, then bindMessage fills in content, bubble colour and upload or download state.
 * Received self-destructing messages get a countdown whose deadline is kept in poofEnds, so it
 * survives rebinds; when the countdown expires, the message is deleted from the database and
 * removed from the list. Received poof media that is not yet downloaded is fetched by
 * downloadInBackground, which saves the local path and triggers a rebind. Download and retry taps
 * go to the ButtonClick callback with the holder's adapter position.
 */
package com.ralnerix.wave52.Adapter;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnerix.wave52.DBUtils.SQLController;
import com.ralnerix.wave52.EmojiLibrary.EmojiconTextView;
import com.ralnerix.wave52.LazyLoader.ImageLoader;
import com.ralnerix.wave52.Model.ChatMessages;
import com.ralnerix.wave52.Model.SessionManager;
import com.ralnerix.wave52.Model.Util;
import com.ralnerix.wave52.NetworkUtils.DownloadAsync;
import com.ralnerix.wave52.R;
import com.ralnerix.wave52.SignalRModels.MessageEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * The list passed to the constructor is kept as is, not copied, so changes made by the caller
     * or through getItemList reach the adapter only when a notify call follows.
     */
    private List<MessageEntity> items;
    /**
     * Maps an adapter position to true for each selected row. Entries are deleted rather than set
     * to false, so size() is the number of selected rows.
     */
    private SparseBooleanArray selectedItems;
    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener<ChatMessages> itemClickListener;
    private SessionManager sessionManager;
    private SQLController sqlController;
    /**
     * Read once in the constructor. A later change in screen width or orientation is not picked up
     * by itemSize.
     */
    private DisplayMetrics metrix;
    /**
     * Side of the square media thumbnails and the width of their captions: half the screen width
     * in pixels, for example 1080 / 2 = 540.
     */
    private int itemSize;
    private ImageLoader imageLoader;
    private ButtonClick downloadButtonClick;
    /**
     * Absolute expiry time, in SystemClock.elapsedRealtime milliseconds, for each opened received
     * poof, keyed by MessageClientID. Holding the deadline instead of a remaining count lets a
     * recycled row resume the countdown where it was.
     */
    private HashMap<String, Long> poofEnds = new HashMap<>();

    /**
     * downloadButtonClick is used by every holder's download and retry buttons, so it must not be
     * null once rows are bound.
     */
    public ConversationAdapter(Context context, List<MessageEntity> items, ButtonClick downloadButtonClick) {
        this.items = items;
        this.selectedItems = new SparseBooleanArray();
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        metrix = mContext.getResources().getDisplayMetrics();
        itemSize = metrix.widthPixels / 2;
        imageLoader = new ImageLoader(context);
        sessionManager = new SessionManager(context);
        sqlController = new SQLController(context);
        this.downloadButtonClick = downloadButtonClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout that contains both the left and right variants. viewType is
        // ignored, and bindMessage chooses what is visible.
        View view = inflater.inflate(R.layout.chat_conversation_lay, parent, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The holder may be recycled from another message. Cancelling its timer stops the old
        // message's ticks from writing into views that now show this item. The old message's
        // deadline stays in poofEnds, so its countdown continues when it is bound again.
        final MessageEntity item = items.get(position);
        final ItemHolder itemHolder = (ItemHolder) holder;
        if (itemHolder.countDownTimer != null) {
            itemHolder.countDownTimer.cancel();
        }
        // hideAll must run before bindMessage, because bindMessage only switches views on. Without
        // the reset, views from the previous message would stay visible.
        hideAll(itemHolder);
        bindMessage(itemHolder, item, position);
    }

    /**
     * Three mutually exclusive layouts are chosen here. Received poofs take the first branch.
     * Everything else is handled by content type: 1 text, 2 or 4 image or video, 3 or 5 file.
     * Sender versus receiver is decided by comparing getFromMemberID with the stored "memberId"
     * preference.
     */
    private void bindMessage(final ItemHolder itemHolder, final MessageEntity item, final int position) {
        if (item.getFromMemberID() == sessionManager.getIntPref("memberId")) {
            // Status 0 to 3 select the pending, sent, delivered and read icons. Any other value
            // leaves whatever image the recycled holder last showed.
            switch (item.getMessageStatus()) {
                case 0:
                    itemHolder.rightStsImg.setImageResource(R.drawable.pending_icon);
                    break;
                case 1:
                    itemHolder.rightStsImg.setImageResource(R.drawable.send_icon);
                    break;
                case 2:
                    itemHolder.rightStsImg.setImageResource(R.drawable.delivered_icon);
                    break;
                case 3:
                    itemHolder.rightStsImg.setImageResource(R.drawable.read_icon);
                    break;
            }
        }
        // Highlight the item if it's selected
        itemHolder.itemView.setActivated(selectedItems.get(position, false));

        // Received snap-chat messages take this branch whatever their content type. The sender's
        // own poofs fall through to the content-type switch below.
        if (item.getIsSnapChat() && item.getFromMemberID() != sessionManager.getIntPref("memberId")) {
            itemHolder.leftMsgTxt.setTextSize(20);
            itemHolder.leftLay.setVisibility(View.VISIBLE);
            itemHolder.leftMsgTxt.setVisibility(View.VISIBLE);
            itemHolder.leftUserName.setText(sqlController.getUserData("FirstName", item.getFromMemberID()));
            imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + sqlController.getUserData("ProfilePic", item.getFromMemberID()), itemHolder.leftMsgProf);
            itemHolder.leftMsgTimeTxt.setText(Util.convertStringToDate(item.getMessageDate(), "d MMM h:mm a"));
            if (item.isPoofView()) {
                // Lifetime in seconds. It is converted to a deadline only on the first bind of
                // this message, and later binds reuse that deadline. For example, with time 10
                // first bound at elapsedRealtime 50000, the deadline is 60000; a rebind at 54000
                // starts a 6000 ms timer.
                final int time = item.getChatExpiryTime();
                if (!poofEnds.containsKey(item.getMessageClientID())) {
                    poofEnds.put(item.getMessageClientID(), SystemClock.elapsedRealtime() + time * 1000);
                }
                itemHolder.leftPbPoof.setVisibility(View.VISIBLE);
                // The maximum is one above the starting value, so a fresh countdown starts just
                // below full. Each tick then sets progress to the whole seconds left.
                itemHolder.leftPbPoof.setMax(time + 1);
                itemHolder.leftPbPoof.setProgress(time);
                itemHolder.msgExpTimeTxt.setVisibility(View.VISIBLE);
                // A negative or zero remaining time, for example after the deadline passed while
                // the row was off-screen, makes the timer finish almost at once, which deletes the
                // message right away.
                itemHolder.countDownTimer = new CountDownTimer(poofEnds.get(item.getMessageClientID()) - SystemClock.elapsedRealtime(), 1000) {

                    public void onTick(long millisUntilFinished) {
                        itemHolder.msgExpTimeTxt.setText("" + millisUntilFinished / 1000);
                        itemHolder.leftPbPoof.setProgress((int) (millisUntilFinished / 1000));
                    }

                    // Runs on the main thread. It deletes the row from the database and the list.
                    // Position is the value captured at bind time, so it clears the selection flag
                    // at that index before the item is removed by identity.
                    public void onFinish() {
                        sqlController.deleteMessage(item.getMessageClientID());
                        if (selectedItems.get(position, false) == true) {
                            // toggleSelection on a selected position deletes its entry, so the
                            // selection count drops together with the removed message.
                            toggleSelection(position);
                        }
                        remove(item);
                    }
                };
                itemHolder.countDownTimer.start();
                itemHolder.leftMsgTxt.setText(item.getContent());
            } else {
                // Content type picks the label, for example type 2 gives "Image Poof..". Any type
                // outside 1 to 4 keeps the plain "Poof".
                String poofType = "Poof";
                if(item.getContentType() == 1) {
                    poofType = "Text Poof..";
                } else if (item.getContentType() == 2) {
                    poofType = "Image Poof..";
                } else if (item.getContentType() == 4) {
                    poofType = "Video Poof..";
                } else if (item.getContentType() == 3) {
                    poofType = "Audio Poof..";
                }
                // Text needs no download, so it is offered for opening at once. Media shows a
                // downloading label until isDownloaded becomes true.
                if (item.isDownloaded() == true || item.getContentType() == 1) {
                    itemHolder.leftMsgTxt.setText("Tap to open " + poofType);
                } else {
                    itemHolder.leftMsgTxt.setText("Downloading... " + poofType);
                }
            }

            // The bubble background must be a LayerDrawable with a GradientDrawable layer of id
            // shape_id; otherwise these casts throw ClassCastException. Only the fill colour of
            // that layer changes.
            GradientDrawable shape = (GradientDrawable) ((LayerDrawable) itemHolder.leftMsgTxt.getBackground()).findDrawableByLayerId(R.id.shape_id);
            shape.setColor(mContext.getResources().getColor(R.color.chatGrayColor));

            // A download starts only when the message is neither downloaded nor marked in
            // progress. When it completes, notifyDataSetChanged rebinds and this check then fails.
            if (!item.isDownloaded() && item.isProgress() == false) {
                downloadInBackground(item, position);
            }

        } else {
            // Resets sizes that the poof branches enlarge to 20, because holders are reused across
            // message kinds.
            itemHolder.leftMsgTxt.setTextSize(16);
            itemHolder.rightMsgTxt.setTextSize(16);
            switch (item.getContentType()) {
                /*Text*/
                case 1:
                    if (item.getFromMemberID() == sessionManager.getIntPref("memberId")) {
                        itemHolder.rightLay.setVisibility(View.VISIBLE);
                        itemHolder.rightMsgTxt.setVisibility(View.VISIBLE);
                        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + sessionManager.getStringPref("memberProf"), itemHolder.rightMsgProf);
                        itemHolder.rightMsgTxt.setText(item.getContent());
                        itemHolder.rightMsgTimeTxt.setText(Util.convertStringToDate(item.getMessageDate(), "d MMM h:mm a"));
                        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) itemHolder.rightMsgTxt.getBackground()).findDrawableByLayerId(R.id.shape_id);
                        // Colour priority for sent text: green when a schedule date string exists,
                        // then grey with larger text for a sent poof, otherwise blue.
                        if (item.getStrScheduleDate() != null) {
                            shape.setColor(mContext.getResources().getColor(R.color.chatGreenColor));
                        } else {
                            if (item.getIsSnapChat()) {
                                itemHolder.rightMsgTxt.setTextSize(20);
                                shape.setColor(mContext.getResources().getColor(R.color.chatGrayColor));
                            } else {
                                shape.setColor(mContext.getResources().getColor(R.color.chatBlueColor));
                            }
                        }

                    } else {
                        itemHolder.leftLay.setVisibility(View.VISIBLE);
                        itemHolder.leftMsgTxt.setVisibility(View.VISIBLE);

                        itemHolder.leftUserName.setText(sqlController.getUserData("FirstName", item.getFromMemberID()));
                        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + sqlController.getUserData("ProfilePic", item.getFromMemberID()), itemHolder.leftMsgProf);
                        itemHolder.leftMsgTxt.setText(item.getContent());
                        itemHolder.leftMsgTimeTxt.setText(Util.convertStringToDate(item.getMessageDate(), "d MMM h:mm a"));
                        // A received snap-chat text only reaches this branch when it is open with
                        // no expiry, but the stored content is still hidden behind a tap prompt.
                        // The text set just above is overwritten.
                        if (item.getIsSnapChat()) {
                            itemHolder.leftMsgTxt.setText("This is Poof..\nTap to open");
                        }
                        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) itemHolder.leftMsgTxt.getBackground()).findDrawableByLayerId(R.id.shape_id);
                        // Received text is green when scheduled and red otherwise. Note that
                        // getScheduleDate is checked here, while getStrScheduleDate is used for
                        // sent text.
                        if (item.getScheduleDate() != null) {
                            shape.setColor(mContext.getResources().getColor(R.color.chatGreenColor));
                        } else {
                            shape.setColor(mContext.getResources().getColor(R.color.chatredColor));
                        }

                    }
                    break;

                /*Image or Video*/
                case 2:
                case 4:
                    String thubPath;
                    // Video thumbnails come from a .jpg beside the server video, for example
                    // "clip.mp4" gives ".../upload/Videos/clip.jpg". Images use the thumb endpoint
                    // with a 30x30 size request. Only the received, not-yet-downloaded case uses
                    // this path.
                    if (item.getContentType() == 4) {
                        thubPath = mContext.getString(R.string.server_url) + "/upload/Videos/" + item.getMediaFileName().replace(".mp4", ".jpg");
                    } else {
                        thubPath = mContext.getString(R.string.server_url) + "thumb?img=" + item.getMediaFileName() + "&w=30&h=30";
                    }
                    if (item.getFromMemberID() == sessionManager.getIntPref("memberId")) {
                        itemHolder.rightImgBg.setVisibility(View.VISIBLE);
                        itemHolder.rightLay.setVisibility(View.VISIBLE);
                        // Fresh params are created on each bind so the image is always itemSize
                        // square, whatever size the recycled view had.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
                        itemHolder.rightChatImg.setLayoutParams(params);

                        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + sessionManager.getStringPref("memberProf"), itemHolder.rightMsgProf);
                        // The caption view is only switched on for non-empty content. hideAll has
                        // already hidden it for empty or null captions.
                        if (item.getContent() != null && item.getContent().length() > 0) {
                            itemHolder.rightCaptionMsg.setVisibility(View.VISIBLE);
                        }
                        itemHolder.rightCaptionMsg.setText(item.getContent());
                        itemHolder.rightCaptionMsg.getLayoutParams().width = itemSize;
                        itemHolder.rightMsgTimeTxt.setText(Util.convertStringToDate(item.getMessageDate(), "d MMM h:mm a"));

                        // The sender's own media is drawn from the local file. An OutOfMemoryError
                        // while decoding a large image clears the view instead of crashing the
                        // bind.
                        try {
                            if (item.getContentType() == 4) {
                                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getLocalFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                                itemHolder.rightChatImg.setImageBitmap(bitmap);
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeFile(item.getLocalFilePath());
                                itemHolder.rightChatImg.setImageBitmap(bitmap);
                            }
                        } catch (OutOfMemoryError ex) {
                            itemHolder.rightChatImg.setImageBitmap(null);
                        }
                        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) itemHolder.rightImgBg.getBackground()).findDrawableByLayerId(R.id.shape_id);
                        if (item.getIsSnapChat()) {
                            shape.setColor(mContext.getResources().getColor(R.color.chatGrayColor));
                        } else {
                            shape.setColor(mContext.getResources().getColor(R.color.chatBlueColor));
                        }

                        // Upload state has three cases. Uploaded hides all bars and the retry
                        // button and shows the play icon for video. In progress at 0 shows the
                        // indeterminate pre-loader. In progress above 0 shows the determinate bar
                        // with that value. Not in progress and not uploaded offers retry.
                        if (item.isUploaded() == true) {
                            itemHolder.rightChatPbPre.setVisibility(View.GONE);
                            itemHolder.rightChatPb.setVisibility(View.GONE);
                            itemHolder.rightRetryBtn.setVisibility(View.GONE);
                            if (item.getContentType() == 4) {
                                itemHolder.rightPlayBtn.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (item.isProgress == true) {
                                if (item.getUploadProgress() == 0) {
                                    itemHolder.rightChatPbPre.setVisibility(View.VISIBLE);
                                    itemHolder.rightChatPb.setVisibility(View.GONE);
                                } else {
                                    itemHolder.rightChatPbPre.setVisibility(View.GONE);
                                    itemHolder.rightChatPb.setVisibility(View.VISIBLE);
                                    itemHolder.rightChatPb.setProgress(item.getUploadProgress());
                                }
                            } else {
                                itemHolder.rightChatPbPre.setVisibility(View.GONE);
                                itemHolder.rightRetryBtn.setVisibility(View.VISIBLE);
                                itemHolder.rightChatPb.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        itemHolder.leftImgBg.setVisibility(View.VISIBLE);
                        itemHolder.leftLay.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemSize, itemSize);
                        itemHolder.leftChatImg.setLayoutParams(params);

                        itemHolder.leftUserName.setText(sqlController.getUserData("FirstName", item.getFromMemberID()));
                        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + sqlController.getUserData("ProfilePic", item.getFromMemberID()), itemHolder.leftMsgProf);
                        if (item.getContent() != null && item.getContent().length() > 0) {
                            itemHolder.leftCaptionMsg.setVisibility(View.VISIBLE);
                        }
                        itemHolder.leftCaptionMsg.setText(item.getContent());
                        itemHolder.leftCaptionMsg.getLayoutParams().width = itemSize;
                        itemHolder.leftMsgTimeTxt.setText(Util.convertStringToDate(item.getMessageDate(), "d MMM h:mm a"));
                        // The download button for received media shows the file size as text,
                        // formatted by Util.fileSize.
                        itemHolder.leftDownldBtnImg.setText(Util.fileSize(item.getMediaFileSize()));
                        GradientDrawable shape = (GradientDrawable) ((LayerDrawable) itemHolder.leftImgBg.getBackground()).findDrawableByLayerId(R.id.shape_id);
                        shape.setColor(mContext.getResources().getColor(R.color.chatredColor));

                        // A downloaded item is decoded from its local path. Otherwise an active
                        // download shows a progress bar fed from getUploadProgress, and an idle
                        // one shows the download button over the remote low-resolution thumbnail.
                        if (item.isDownloaded() == true) {
                            itemHolder.leftDownldBtnImg.setVisibility(View.GONE);
                            itemHolder.leftChatPb.setVisibility(View.GONE);
                            if (item.getContentType() == 4) {
                                itemHolder.leftPlayBtn.setVisibility(View.VISIBLE);
                            }
                            Bitmap bitmap;
                            if (item.getContentType() == 4) {
                                bitmap = ThumbnailUtils.createVideoThumbnail(item.getLocalFilePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                            } else {
                                bitmap = BitmapFactory.decodeFile(item.getLocalFilePath());
                            }
                            itemHolder.leftChatImg.setImageBitmap(bitmap);
                        } else {
                            if (item.isProgress() == true) {
                                itemHolder.leftDownldBtnImg.setVisibility(View.GONE);
                                itemHolder.leftChatPb.setVisibility(View.VISIBLE);
                                itemHolder.leftChatPb.setProgress(item.getUploadProgress());
                            } else {
                                itemHolder.leftDownldBtnImg.setVisibility(View.VISIBLE);
                                itemHolder.leftChatPb.setVisibility(View.GONE);
                                imageLoader.DisplayImage(thubPath, itemHolder.leftChatImg);
                            }
                        }
                    }
                    break;

                /*Text, PDF, Doc and Audio files*/
                case 3:
                case 5:
                    // The extension is the text after the last dot, taken only when that dot is
                    // not the first character. "report.final.pdf" gives "pdf", while ".profile" or
                    // a name without a dot gives an empty extension and falls to the default icon.
                    String fileName = item.getMediaFileName();
                    String extension = "";
                    int i = fileName.lastIndexOf('.');
                    if (i > 0) {
                        extension = fileName.substring(i + 1);
                    }
                    int fileImage = 0;
                    // Matching is case sensitive, so "PDF" does not match "pdf". Unmatched
                    // extensions get the music icon for content type 3 and the doc icon otherwise.
                    if (extension.equals("txt")) {
                        fileImage = R.drawable.txt;
                    } else if (extension.equals("doc") || extension.equals("docx")) {
                        fileImage = R.drawable.doc;
                    } else if (extension.equals("pdf") || extension.equals("pdfx")) {
                        fileImage = R.drawable.pdf;
                    } else if (item.getContentType() == 3) {
                        fileImage = R.drawable.music_icon;
                    } else {
                        fileImage = R.drawable.doc;
                    }
                    GradientDrawable shape;
                    if (item.getFromMemberID() == sessionManager.getIntPref("memberId")) {
                        itemHolder.rightFileLay.setVisibility(View.VISIBLE);
                        itemHolder.rightLay.setVisibility(View.VISIBLE);
                        itemHolder.rightMsgTimeTxt.setText(Util.convertStringToDate(item.getMessageDate(), "d MMM h:mm a"));
                        itemHolder.rightFileName.setText(extension.toUpperCase());
                        // In the file layout the sender's button shows the file size, and
                        // rightRetryFileBtn is the one that becomes visible for a failed upload.
                        itemHolder.rightRetryBtn.setText(Util.fileSize(item.getMediaFileSize()));
                        itemHolder.rightFileImg.setImageResource(fileImage);
                        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + sessionManager.getStringPref("memberProf"), itemHolder.rightMsgProf);

                        shape = (GradientDrawable) ((LayerDrawable) itemHolder.rightFileLay.getBackground()).findDrawableByLayerId(R.id.shape_id);
                        if (item.getIsSnapChat()) {
                            shape.setColor(mContext.getResources().getColor(R.color.chatGrayColor));
                        } else {
                            shape.setColor(mContext.getResources().getColor(R.color.chatBlueColor));
                        }

                        // Same three-way upload state as the media branch, applied to the file
                        // bubble's bars and retry button.
                        if (item.isUploaded() == true) {
                            itemHolder.rightDwldPbPre.setVisibility(View.GONE);
                            itemHolder.rightDwldPb.setVisibility(View.GONE);
                            itemHolder.rightRetryFileBtn.setVisibility(View.GONE);
                        } else {
                            if (item.isProgress == true) {
                                if (item.getUploadProgress() == 0) {
                                    itemHolder.rightDwldPbPre.setVisibility(View.VISIBLE);
                                    itemHolder.rightDwldPb.setVisibility(View.GONE);
                                } else {
                                    itemHolder.rightDwldPbPre.setVisibility(View.GONE);
                                    itemHolder.rightDwldPb.setVisibility(View.VISIBLE);
                                    itemHolder.rightDwldPb.setProgress(item.getUploadProgress());
                                }
                            } else {
                                itemHolder.rightDwldPbPre.setVisibility(View.GONE);
                                itemHolder.rightRetryFileBtn.setVisibility(View.VISIBLE);
                                itemHolder.rightDwldPb.setVisibility(View.GONE);
                            }
                        }


                    } else {
                        itemHolder.leftFileLay.setVisibility(View.VISIBLE);
                        itemHolder.leftLay.setVisibility(View.VISIBLE);

                        itemHolder.leftFileImg.setImageResource(fileImage);
                        itemHolder.leftFileName.setText(extension.toUpperCase());
                        itemHolder.leftMsgTimeTxt.setText(Util.convertStringToDate(item.getMessageDate(), "d MMM h:mm a"));
                        itemHolder.leftDownldBtn.setText(Util.fileSize(item.getMediaFileSize()));

                        itemHolder.leftUserName.setText(sqlController.getUserData("FirstName", item.getFromMemberID()));
                        imageLoader.DisplayImage(mContext.getString(R.string.server_url) + "/upload/profile/" + sqlController.getUserData("ProfilePic", item.getFromMemberID()), itemHolder.leftMsgProf);

                        shape = (GradientDrawable) ((LayerDrawable) itemHolder.leftFileLay.getBackground()).findDrawableByLayerId(R.id.shape_id);
                        shape.setColor(mContext.getResources().getColor(R.color.chatredColor));

                        // Received files have no preview, so only the download controls change:
                        // hidden when downloaded, a progress bar while downloading, otherwise the
                        // download button.
                        if (item.isDownloaded() == true) {
                            itemHolder.leftDownldBtn.setVisibility(View.GONE);
                            itemHolder.leftDwldPb.setVisibility(View.GONE);
                            if (item.getContentType() == 4) {
                                itemHolder.leftPlayBtn.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (item.isProgress() == true) {
                                itemHolder.leftDownldBtn.setVisibility(View.GONE);
                                itemHolder.leftDwldPb.setVisibility(View.VISIBLE);
                                itemHolder.leftDwldPb.setProgress(item.getUploadProgress());
                            } else {
                                itemHolder.leftDownldBtn.setVisibility(View.VISIBLE);
                                itemHolder.leftDwldPb.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
            }
            // Message type 2 never shows a delivery-status icon, even when the status switch above
            // set one.
            if (item.getMessageType() == 2) {
                itemHolder.rightStsImg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            ChatMessages model = (ChatMessages) view.getTag();
            itemClickListener.onItemClick(view, model);
        }
    }

    /**
     * Only the views listed here are reset between binds. Progress bars, status icon,
     * leftDownldBtnImg and image contents keep whatever the previous bind set, so every bind
     * branch sets those explicitly. Views hidden as INVISIBLE still take up layout space, while
     * GONE ones do not.
     */
    public void hideAll(RecyclerView.ViewHolder holder) {
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.rightImgBg.setVisibility(View.GONE);
        itemHolder.rightLay.setVisibility(View.GONE);
        itemHolder.rightPlayBtn.setVisibility(View.GONE);
        itemHolder.rightCaptionMsg.setVisibility(View.GONE);
        itemHolder.rightMsgTxt.setVisibility(View.INVISIBLE);
        itemHolder.rightRetryFileBtn.setVisibility(View.INVISIBLE);
        itemHolder.leftImgBg.setVisibility(View.GONE);
        itemHolder.leftLay.setVisibility(View.GONE);
        itemHolder.leftPlayBtn.setVisibility(View.GONE);
        itemHolder.leftCaptionMsg.setVisibility(View.GONE);
        itemHolder.leftMsgTxt.setVisibility(View.INVISIBLE);
        itemHolder.msgExpTimeTxt.setVisibility(View.INVISIBLE);
        itemHolder.rightFileLay.setVisibility(View.GONE);
        itemHolder.rightRetryBtn.setVisibility(View.INVISIBLE);
        itemHolder.leftFileLay.setVisibility(View.GONE);
        itemHolder.leftDownldBtn.setVisibility(View.INVISIBLE);
        itemHolder.leftPbPoof.setVisibility(View.INVISIBLE);
    }

    /**
     * The item is always appended at the end of the list, and the whole list is redrawn.
     */
    public void add(MessageEntity item, int position) {
        items.add(item);
        notifyDataSetChanged();
    }

    public List<MessageEntity> getItemList() {
        return items;
    }

    public void remove(MessageEntity item) {
        // Removes the first element equal to item. If none matches, the list is unchanged, but
        // every row is still rebound.
        items.remove(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list. Only that row is
        // animated out. Stored selection positions are not shifted.
        items.remove(position);
        notifyItemRemoved(position);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<ChatMessages> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Flips one position and redraws only that row, which updates its activated highlight in
     * bindMessage.
     */
    public void toggleSelection(int pos) {
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order. A
     * new list is returned each time.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    /**
     * Holds every view of both bubble variants, so any message kind can be shown in any recycled
     * holder. countDownTimer belongs to the holder, not the message, which is why binding cancels
     * it first.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        ImageView rightMsgProf;
        ImageView rightChatImg;
        ImageView rightPlayBtn;
        ImageView rightFileImg;
        ImageView rightStsImg;
        ImageView leftMsgProf;
        RelativeLayout leftLay;
        RelativeLayout rightLay;
        RelativeLayout rightImgBg;
        RelativeLayout leftImgBg;
        RelativeLayout rightFileLay;
        RelativeLayout leftFileLay;
        ImageView leftChatImg;
        ImageView leftPlayBtn;
        ImageView leftFileImg;
        EmojiconTextView rightMsgTxt;
        EmojiconTextView leftMsgTxt;
        TextView rightFileName;
        TextView leftFileName;
        TextView rightMsgTimeTxt;
        TextView leftMsgTimeTxt;
        TextView leftUserName;
        TextView rightCaptionMsg;
        TextView leftCaptionMsg;
        TextView msgExpTimeTxt;
        Button rightRetryFileBtn;
        Button leftDownldBtn;
        Button leftDownldBtnImg;
        Button rightRetryBtn;
        ProgressBar rightChatPbPre;
        ProgressBar rightChatPb;
        ProgressBar leftChatPb;
        ProgressBar leftPbPoof;
        ProgressBar rightDwldPb;
        ProgressBar leftDwldPb;
        ProgressBar rightDwldPbPre;
        CountDownTimer countDownTimer;

        public ItemHolder(final View itemView) {
            super(itemView);

            rightMsgTxt = (EmojiconTextView) itemView.findViewById(R.id.right_msg_txt);
            rightMsgProf = (ImageView) itemView.findViewById(R.id.right_image_profile);
            rightStsImg = (ImageView) itemView.findViewById(R.id.right_status_img);
            leftMsgTxt = (EmojiconTextView) itemView.findViewById(R.id.left_msg_txt);
            leftMsgProf = (ImageView) itemView.findViewById(R.id.left_image_profile);
            leftLay = (RelativeLayout) itemView.findViewById(R.id.left_layout);
            rightLay = (RelativeLayout) itemView.findViewById(R.id.right_layout);
            leftImgBg = (RelativeLayout) itemView.findViewById(R.id.left_chat_msg_img_bg);
            rightImgBg = (RelativeLayout) itemView.findViewById(R.id.right_chat_msg_img_bg);
            rightFileLay = (RelativeLayout) itemView.findViewById(R.id.right_chat_file_bg);
            leftFileLay = (RelativeLayout) itemView.findViewById(R.id.left_chat_file_bg);
            rightChatImg = (ImageView) itemView.findViewById(R.id.right_chat_msg_img);
            leftChatImg = (ImageView) itemView.findViewById(R.id.left_chat_msg_img);
            rightPlayBtn = (ImageView) itemView.findViewById(R.id.right_play_btn);
            leftPlayBtn = (ImageView) itemView.findViewById(R.id.left_play_btn);
            rightFileImg = (ImageView) itemView.findViewById(R.id.right_file_img);
            leftFileImg = (ImageView) itemView.findViewById(R.id.left_file_img);
            rightChatPbPre = (ProgressBar) itemView.findViewById(R.id.right_image_preloading);
            rightChatPb = (ProgressBar) itemView.findViewById(R.id.right_image_loading);
            leftChatPb = (ProgressBar) itemView.findViewById(R.id.left_image_loading);
            rightDwldPbPre = (ProgressBar) itemView.findViewById(R.id.right_download_preloading);
            rightDwldPb = (ProgressBar) itemView.findViewById(R.id.right_download_loading);
            leftDwldPb = (ProgressBar) itemView.findViewById(R.id.left_download_loading);
            leftPbPoof = (ProgressBar) itemView.findViewById(R.id.progressbar_snapchat);
            rightCaptionMsg = (TextView) itemView.findViewById(R.id.right_img_caption);
            leftCaptionMsg = (TextView) itemView.findViewById(R.id.left_img_caption);
            msgExpTimeTxt = (TextView) itemView.findViewById(R.id.expire_time_txt);
            rightFileName = (TextView) itemView.findViewById(R.id.right_chat_file_name);
            leftFileName = (TextView) itemView.findViewById(R.id.left_chat_file_name);
            rightMsgTimeTxt = (TextView) itemView.findViewById(R.id.right_time_txt);
            leftMsgTimeTxt = (TextView) itemView.findViewById(R.id.left_time_txt);
            leftUserName = (TextView) itemView.findViewById(R.id.left_user_name);
            rightRetryBtn = (Button) itemView.findViewById(R.id.right_retry_btn);
            rightRetryFileBtn = (Button) itemView.findViewById(R.id.right_retry_file_btn);
            leftDownldBtn = (Button) itemView.findViewById(R.id.left_dowanlod_btn);
            leftDownldBtnImg = (Button) itemView.findViewById(R.id.left_dowanlod_btn_img);

            // Both download buttons and both retry buttons report getAdapterPosition at tap time.
            // This can be RecyclerView.NO_POSITION (-1) while the row is being removed or laid
            // out, so the callback must check the value.
            leftDownldBtnImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadButtonClick.onClick(getAdapterPosition());
                }
            });

            leftDownldBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadButtonClick.onClick(getAdapterPosition());
                }
            });

            rightRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadButtonClick.onRetry(getAdapterPosition());
                }
            });

            rightRetryFileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    downloadButtonClick.onRetry(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Generic callback for a tap on a row, given the tapped view and its model object.
     */
    public interface OnRecyclerViewItemClickListener<Model> {
        void onItemClick(View view, Model model);

    }

    /**
     * Builds the server URL and cache subdirectory from the content type: 4 video, 2 image, 5
     * document, 3 audio. The file name is cut to its last path segment, and the download is
     * skipped when that segment is "..". The result arrives asynchronously through DownloadAsync's
     * response listener.
     */
    void downloadInBackground(final MessageEntity messageEntity, int position) {
        String fileUrl = "";
        String directory = "";
        if (messageEntity.getContentType() == 4) {
            fileUrl = mContext.getString(R.string.server_url) + "/upload/Videos/" + messageEntity.getMediaFileName();
            directory = Util.getCatchDir(mContext, "Wave52/Video/");
        } else if (messageEntity.getContentType() == 2) {
            fileUrl = mContext.getString(R.string.server_url) + "/upload/Images/" + messageEntity.getMediaFileName();
            directory = Util.getCatchDir(mContext, "Wave52/Images/");
        } else if (messageEntity.getContentType() == 5) {
            fileUrl = mContext.getString(R.string.server_url) + "/upload/Documents/" + messageEntity.getMediaFileName();
            directory = Util.getCatchDir(mContext, "Wave52/Files/");
        } else if (messageEntity.getContentType() == 3) {
            fileUrl = mContext.getString(R.string.server_url) + "/upload/Audios/" + messageEntity.getMediaFileName();
            directory = Util.getCatchDir(mContext, "Wave52/Audio/");
        }
        String fileName = messageEntity.getMediaFileName();
        if (fileName != null) {
            // File.getName keeps only the part after the last separator, so "a/b/c.jpg" becomes
            // "c.jpg" before being used as the local file name.
            fileName = new File(fileName).getName();
            if (fileName.equals("..")) {
                return;
            }
        }

        // The progress listener does nothing, so a poof's download progress is never reflected in
        // the list.
        DownloadAsync downloadAsync = new DownloadAsync(fileUrl, directory, fileName, new DownloadAsync.DownloadProgressListener() {
            @Override
            public void onProgress(int percentage) {
            }
        }, new DownloadAsync.ResponseListener() {
            @Override
            public void onResponse(String serverResponse) {
                ContentValues values = new ContentValues();
                // DownloadAsync reports failure with the literal string "Error". Any other
                // response is taken as the saved file's local path.
                if (serverResponse.equals("Error")) {
                    values.put("IsDownloaded", false);

                } else {
                    // Updates the in-memory entity and the database row keyed by MessageClientID,
                    // then rebinds every row so the poof bubble switches from the downloading
                    // label to "Tap to open".
                    messageEntity.setIsDownloaded(true);
                    messageEntity.setLocalFilePath(serverResponse);
                    values.put("LocalFilePath", serverResponse);
                    values.put("IsDownloaded", true);
                    sqlController.updateMessages(messageEntity.MessageClientID, values);
                    notifyDataSetChanged();

                }
            }
        });
        downloadAsync.execute();
    }

    /**
     * Implemented by the screen that owns the list. onClick receives taps on the received-media
     * and received-file download buttons, and onRetry receives the two sender retry buttons, each
     * with the tapped row's adapter position.
     */
    public interface ButtonClick {
        void onClick(int position);

        void onRetry(int position);
    }
}

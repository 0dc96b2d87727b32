/*
 * Lets a user fill up to three picture slots, shown side by side under a tip line, each with a
 * delete button overlapping it. Tapping a slot records it as selectedSlot and notifies the
 * registered PicItemClickListener; the host then passes a file path to setPic. setPic loads the
 * image into that slot and reveals the next slot as an add button. Deleting moves the remaining
 * paths to the left and redraws every slot, so filled slots stay contiguous from the first.
 * getContent joins the stored paths with commas.
 */
package com.syvitia.crm.common.component.view;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.crm.R;
import com.syvitia.crm.common.utils.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PicturePickView extends LinearLayout implements View.OnClickListener {

   /**
    * Every slot's image shares this id; it only has to be unique within each slot's own
    * RelativeLayout, where the delete button's RIGHT_OF rule looks it up.
    */
   private static final int PIC_VIEW_ID = 100000;
   private static final int PIC_WIDTH = DensityUtils.dpToPx(80);
   private static final int PIC_HEIGHT = DensityUtils.dpToPx(80);
   private static final int TIP_BOTTOM_MARGIN = DensityUtils.dpToPx(15);
   public static final String SEPARATOR = ",";

   private ImageView firstPicView;
   private ImageView firstDeleteView;
   private ImageView secondPicView;
   private ImageView secondDeleteView;
   private ImageView thirdPicView;
   private ImageView thirdDeleteView;

   /**
    * One entry per slot; null marks an empty slot.
    */
   private String[] picPaths = new String[3];
   /**
    * Set by onClick and read by setPic, so a tap must come before setPic; it starts at 0.
    */
   private int selectedSlot;
   private PicItemClickListener picClickListener;

   private TextView tipView;
   private LinearLayout picContainer;

   private View.OnClickListener deleteClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         // Clearing the tapped slot first drops its path from the compaction below.
         if (v == firstDeleteView) {
            firstPicView.setVisibility(View.INVISIBLE);
            firstPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[0] = null;
            firstDeleteView.setVisibility(View.INVISIBLE);
         }
         if (v == secondDeleteView) {
            secondPicView.setVisibility(View.INVISIBLE);
            secondPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[1] = null;
            secondDeleteView.setVisibility(View.INVISIBLE);
         }
         if (v == thirdDeleteView) {
            thirdPicView.setVisibility(View.INVISIBLE);
            thirdPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[2] = null;
            thirdDeleteView.setVisibility(View.INVISIBLE);
         }

         //update picPaths and display slot layout.
         List<String> tmpList = new ArrayList<>();
         // Copies non-empty paths in order and empties the array; for example, deleting the first
         // of a, b, c leaves tmpList holding b and c.
         for (int i = 0; i < picPaths.length; i++) {
            if (!TextUtils.isEmpty(picPaths[i])) {
               tmpList.add(picPaths[i]);
            }
            picPaths[i] = null;
         }

         int size = tmpList.size();
         // Refills from slot 0, so in that example slots 0 and 1 now show b and c.
         for (int i = 0; i < size; i++) {
            picPaths[i] = tmpList.get(i);
            showPicSlot(i);
         }
         // The first slot after the filled ones becomes the add button and any later slots are
         // hidden. With three pictures this loop does not run; with none, slot 0 becomes the add
         // button and slots 1 and 2 are hidden.
         for (int i = size; i < picPaths.length; i++) {
            if (i == size) {
               showAddSlot(i);
            } else {
               clearSlot(i);
            }
         }
      }
   };

   public PicturePickView(Context context) {
      super(context);
      init();
   }

   public PicturePickView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   private void init() {
      setOrientation(VERTICAL);
      Context context = getContext();
      tipView = new TextView(context);
      tipView.setTextColor(getResources().getColor(R.color.txt_black_color));
      LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      tipParams.bottomMargin = TIP_BOTTOM_MARGIN;
      addView(tipView, tipParams);

      picContainer = new LinearLayout(context);
      LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // Given in raw pixels, not converted from dp like the other sizes.
      containerParams.topMargin = 20;
      addView(picContainer, containerParams);
      //add first slot.
      Pair<ImageView, ImageView> pair = addPicSlot();
      firstPicView = pair.first;
      firstDeleteView = pair.second;
      // Only the first slot starts visible, as an add button; the others appear as earlier slots
      // are filled.
      firstDeleteView.setVisibility(INVISIBLE);
      firstPicView.setOnClickListener(this);
      firstDeleteView.setOnClickListener(deleteClickListener);
      //add second slot.
      pair = addPicSlot();
      secondPicView = pair.first;
      secondDeleteView = pair.second;
      secondPicView.setVisibility(INVISIBLE);
      secondDeleteView.setVisibility(INVISIBLE);
      secondPicView.setOnClickListener(this);
      secondDeleteView.setOnClickListener(deleteClickListener);
      //add third slot.
      pair = addPicSlot();
      thirdPicView = pair.first;
      thirdDeleteView = pair.second;
      thirdPicView.setVisibility(INVISIBLE);
      thirdDeleteView.setVisibility(INVISIBLE);
      thirdPicView.setOnClickListener(this);
      thirdDeleteView.setOnClickListener(deleteClickListener);
   }

   private Pair<ImageView, ImageView> addPicSlot() {
      Context context = getContext();
      RelativeLayout relativeLayout = new RelativeLayout(context);

      ImageView imageView = new ImageView(context);
      imageView.setId(PIC_VIEW_ID);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      imageView.setImageResource(R.drawable.icon_addpic_unfocused);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PIC_WIDTH, PIC_HEIGHT);
      params.topMargin = DensityUtils.dpToPx(10);
      relativeLayout.addView(imageView, params);
      ImageView deleteImage = new ImageView(context);
      deleteImage.setImageResource(R.drawable.delete);
      RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(
         LayoutParams.WRAP_CONTENT,
         LayoutParams.WRAP_CONTENT);
      deleteParams.addRule(RelativeLayout.RIGHT_OF, PIC_VIEW_ID);
      // The negative margin pulls the delete icon 10dp back over the image's right edge.
      deleteParams.leftMargin = -DensityUtils.dpToPx(10);
      relativeLayout.addView(deleteImage, deleteParams);

      // Zero width with weight 1 gives each of the three slots an equal third of the row.
      LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
      layoutParams.weight = 1;
      picContainer.addView(relativeLayout, layoutParams);
      return new Pair<>(imageView, deleteImage);
   }

   public void setTip(String tip) {
      // A null or empty tip leaves the current text in place.
      if (!TextUtils.isEmpty(tip)) {
         tipView.setText(tip);
      }
   }

   public TextView getTipView() {
      return tipView;
   }

   /**
    * Skips null slots and removes the trailing comma, so "/a.jpg" and "/b.jpg" give
    * "/a.jpg,/b.jpg", and no pictures give an empty string.
    */
   public String getContent() {
      StringBuilder sBuilder = new StringBuilder("");
      for (String path : picPaths) {
         if (path != null) {
            sBuilder.append(path);
            sBuilder.append(SEPARATOR);
         }
      }
      if (sBuilder.length() != 0) {
         sBuilder.deleteCharAt(sBuilder.length() - 1);
      }
      return sBuilder.toString();
   }

   public void setOnPicItemClickListener(PicItemClickListener listener) {
      this.picClickListener = listener;
   }

   private void loadPic(ImageView imageview, String path) {
      // The file scheme makes the image loader read the path from local storage.
      String uri = "file://" + path;
      ImageLoader.getInstance().displayImage(uri, imageview);
   }

   public void setPic(String picPath) {
      // Fills whichever slot was tapped last and reveals the next slot's add button; tapping a
      // filled slot and picking again replaces its picture.
      picPaths[selectedSlot] = picPath;
      switch (selectedSlot) {
         case 0:
            loadPic(firstPicView, picPath);
            firstDeleteView.setVisibility(VISIBLE);
            secondPicView.setVisibility(VISIBLE);
            break;
         case 1:
            loadPic(secondPicView, picPath);
            secondDeleteView.setVisibility(VISIBLE);
            thirdPicView.setVisibility(VISIBLE);
            break;
         case 2:
            loadPic(thirdPicView, picPath);
            thirdDeleteView.setVisibility(VISIBLE);
            break;
      }
   }

   @Override
   public void onClick(View v) {
      // Only the matching view changes selectedSlot; the listener receives this whole view, not
      // the tapped image.
      if (v == firstPicView) {
         selectedSlot = 0;
      }
      if (v == secondPicView) {
         selectedSlot = 1;
      }
      if (v == thirdPicView) {
         selectedSlot = 2;
      }

      if (picClickListener != null) {
         picClickListener.onPicItemClick(this);
      }
   }

   /**
    * Shows the picture and its delete button and reveals the next slot. Slot 1 also turns on the
    * third delete icon, and the delete listener's following showAddSlot(2) or showPicSlot(2) call
    * then sets that icon for the third slot.
    */
   private void showPicSlot(int slot) {
      switch (slot) {
         case 0:
            firstPicView.setVisibility(VISIBLE);
            loadPic(firstPicView, picPaths[slot]);
            firstDeleteView.setVisibility(VISIBLE);
            secondPicView.setVisibility(VISIBLE);
            break;
         case 1:
            secondPicView.setVisibility(VISIBLE);
            loadPic(secondPicView, picPaths[slot]);
            secondDeleteView.setVisibility(VISIBLE);
            thirdPicView.setVisibility(VISIBLE);
            thirdDeleteView.setVisibility(VISIBLE);
            break;
         case 2:
            thirdPicView.setVisibility(VISIBLE);
            loadPic(thirdPicView, picPaths[slot]);
            thirdDeleteView.setVisibility(VISIBLE);
            break;
      }
   }

   /**
    * Hides a slot completely and forgets its path; the delete listener uses this for slots beyond
    * the add button.
    */
   private void clearSlot(int slot) {
      switch (slot) {
         case 0:
            firstPicView.setVisibility(INVISIBLE);
            firstPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[slot] = null;
            firstDeleteView.setVisibility(INVISIBLE);
            break;
         case 1:
            secondPicView.setVisibility(INVISIBLE);
            secondPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[slot] = null;
            secondDeleteView.setVisibility(INVISIBLE);
            break;
         case 2:
            thirdPicView.setVisibility(INVISIBLE);
            thirdPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[slot] = null;
            thirdDeleteView.setVisibility(INVISIBLE);
            break;
      }
   }

   /**
    * Shows the slot as an empty add button with its delete icon hidden.
    */
   private void showAddSlot(int slot) {
      switch (slot) {
         case 0:
            firstPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[slot] = null;
            firstPicView.setVisibility(VISIBLE);
            firstDeleteView.setVisibility(INVISIBLE);
            break;
         case 1:
            secondPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[slot] = null;
            secondPicView.setVisibility(VISIBLE);
            secondDeleteView.setVisibility(INVISIBLE);
            break;
         case 2:
            thirdPicView.setImageResource(R.drawable.icon_addpic_unfocused);
            picPaths[slot] = null;
            thirdPicView.setVisibility(VISIBLE);
            thirdDeleteView.setVisibility(INVISIBLE);
            break;
      }
   }

   /**
    * The host implements this to start picking an image and later calls setPic on the view it
    * receives.
    */
   public interface PicItemClickListener {

      public void onPicItemClick(View v);
   }

}

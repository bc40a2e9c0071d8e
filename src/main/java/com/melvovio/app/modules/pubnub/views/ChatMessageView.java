/*
 * A RelativeLayout that binds one chat message to child views found by id. It handles an optional
 * rounded image, the sender name, body text with clickable links, and a formatted time that is
 * folded into the body's accessibility text. For messages that point at other content,
 * showLinkedMessage builds an InboxMessages.LinkedMessageObject from the link. It fills the title,
 * body, image or initial, tinted icon and forward arrow from that object, then installs a
 * MessageClickListener for the link. setTime reads the visibility that setText leaves on the text
 * view, so setText should run before it.
 */
package com.melvovio.app.modules.pubnub.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.questsoftwareevents300001293.R;
import com.squareup.picasso.Transformation;
import com.melvovio.app.modules.inbox.InboxMessages;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;

import java.util.HashMap;

public class ChatMessageView extends RelativeLayout {

	public ChatMessageView(Context context) {
		super(context);
	}

	public ChatMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Picasso transformation that paints the loaded bitmap through a clamped BitmapShader into a
	 * new ARGB_8888 bitmap of the same size. The result is clipped to a rounded rectangle inset by
	 * margin on every side.
	 */
	private class RoundedTransformation implements Transformation {

		private final int radius;
		private final int margin;

		public RoundedTransformation(final int radius, final int margin) {
			this.radius = radius;
			this.margin = margin;
		}

		@Override
		public Bitmap transform(final Bitmap source) {
			final Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

			Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			// With margin 0, as showImage passes, a 200x150 source fills the rect 0,0 to 200,150,
			// and only the corners within radius 8 become transparent.
			canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
					radius, radius, paint);

			// output always comes from createBitmap here, so the source is recycled after its
			// pixels have been drawn.
			if (source != output) {
				source.recycle();
			}

			return output;
		}

		@Override
		public String key() {
			// The key leaves out radius and margin, so Picasso sees every instance as the same
			// transformation.
			return "Rounded";
		}
	}

	/**
	 * A null or empty path hides the image instead. Otherwise the path is loaded with a height of
	 * 600 and a width that is the display's full pixel width when isForce is set, or 600 when it
	 * is not.
	 */
	public void showImage(final String imagePath, final boolean isForce) {
		ImageView imageView = (ImageView) findViewById(R.id.image);
		// A layout without an image child is left unchanged.
		if (imageView != null) {
			if (imagePath != null && !imagePath.equals("")) {
				int screenWidth;
				if (isForce) {
					WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
					Display display = wm.getDefaultDisplay();
					DisplayMetrics displayMetrics = new DisplayMetrics();
					display.getMetrics(displayMetrics);
					screenWidth = displayMetrics.widthPixels;
				} else {
					screenWidth = 600;
				}

				int screenHeight = 600;

				ImageUtil.loadImageWithListener(getContext().getApplicationContext(), imageView,
								imagePath, screenWidth, screenHeight, new RoundedTransformation(8, 0));
				imageView.setVisibility(View.VISIBLE);

				imageView.setContentDescription(Localization.translate("general_label_image"));
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	public void setSender(final String sender) {
		// A null or empty sender leaves the sender view as it was rather than clearing it.
		if (sender != null && !sender.equals("")) {
			TextView connection = (TextView) findViewById(R.id.sender);
			if (connection != null) {
				connection.setText(sender);
				connection.setTextColor(ThemeColors.getColor("navbarColor"));
			}
		}
	}

	public void setText(final String text) {
		// Non-empty text is shown with links applied by ViewStyler and drawn in blue; null or
		// empty text hides the view.
		if (text != null && !text.equals("")) {
			findViewById(R.id.text).setVisibility(VISIBLE);

			TextView textView = (TextView) findViewById(R.id.text);
			textView.setText(text);
			ViewStyler.applyLinks(textView, text);
			textView.setLinkTextColor(Color.BLUE);
		} else {
			findViewById(R.id.text).setVisibility(GONE);
		}
	}

	public void setTime(final String time) {
		// time is parsed as epoch seconds, so "12.5" becomes 12500 ms before formatting. If
		// parsing or formatting throws, the raw string, or "" for null, is shown instead.
		String parsedTime = time == null ? "" : time;
		try {
			Double epoch = Double.valueOf(parsedTime) * 1000;
			parsedTime = AppDateFormatter.formatDateTimeMillis(new Double(epoch).longValue(), getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		View timestamp = findViewById(R.id.timestamp);
		if (timestamp != null) {
			((TextView)timestamp).setText(parsedTime);
		}

		TextView longText = (TextView) findViewById(R.id.text);
		// When the body is visible, its description gets the time appended and the timestamp
		// leaves accessibility, so a screen reader announces text and time once, as one item.
		if (longText.getVisibility() == View.VISIBLE) {
			longText.setContentDescription(longText.getText().toString().trim() + " " + parsedTime);
			if (timestamp != null) {
				timestamp.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			}
		}
	}

	public void showLinkedMessage(FragmentActivity activity, final String connection, final String linkValue, boolean forAdmin) {
		if (linkValue == null) return;

		// The object is built from the untouched linkValue, while the listener resolves the copy
		// with "path:" removed.
		final String link = linkValue.replace("path:", "");

		if (activity == null) return;
		InboxMessages.LinkedMessageObject msg = new InboxMessages.LinkedMessageObject(activity, connection, linkValue);
		// restricted shows the no-permission title, hides the body, and makes the click listener
		// do nothing.
		final boolean disabled = msg.restricted;

		TextView t = (TextView) findViewById(R.id.text_bold);
		// With no type, only the no-permission text is set and the method returns before any click
		// listener is installed.
		if (msg.type == null) {
			t.setText(Localization.translateDeprecated(activity.getApplicationContext(), "inbox_error_no_permission"));
			return;
		}
		if (t != null) {
			// A blank title shows the no-permission text when restricted and hides the bold line
			// otherwise.
			if (StringUtils.isBlank(msg.title)) {
				if (disabled) {
					t.setText(Localization.translateDeprecated(activity.getApplicationContext(),
									"inbox_error_no_permission"));
					t.setVisibility(View.VISIBLE);
				} else {
					t.setVisibility(View.GONE);
				}
			} else {
				t.setText(msg.title);
				if (forAdmin) {
					t.setTextColor(ThemeColors.getColor("navigationColor"));
				}
				t.setVisibility(View.VISIBLE);
			}
		}

		t = (TextView)findViewById(R.id.text);
		if (t != null) {
			if (StringUtils.isBlank(msg.body) || disabled) {
				t.setVisibility(View.GONE);
				// Restores full alpha, undoing the 180 that the other branch sets if this view was
				// bound before.
				t.setTextColor(t.getTextColors().withAlpha(255));
			} else {
				t.setText(msg.body);

				if(forAdmin) {
					t.setTextColor(ThemeColors.getColor("navigationColor"));
				}

				t.setVisibility(View.VISIBLE);
				// An alpha of 180 out of 255 draws the body at about 70% opacity under the title.
				t.setTextColor(t.getTextColors().withAlpha(180));
			}
		}

		ImageView imageView = (ImageView) findViewById(R.id.image);
		if (imageView != null) {
			// A linked image hides the initial. Without one, the initial shows the title, except
			// for the sessions module id, "102" and "70", which hide it.
			if (msg.imageUrl != null && !msg.imageUrl.equals("")) {
				ImageUtil.loadImageSizedWithPlaceholder(activity.getApplicationContext(),
								imageView, msg.imageUrl, 100, 100);
				imageView.setVisibility(View.VISIBLE);
				imageView.setContentDescription(Localization.translate("general_label_image"));
				findViewById(R.id.initial).setVisibility(View.GONE);
			} else {
				imageView.setVisibility(View.GONE);

				String type = msg.type;

				if (type == null) {
					return;
				}

				// mods refers to ModuleNames.moduleIds itself, and withSessionIds runs on it
				// before "sessions" is looked up.
				HashMap<String, String> mods = ModuleNames.moduleIds;
                ModuleNames.withSessionIds(mods);
				if (type.equals(mods.get("sessions")) ||
								msg.type.equals("102") ||
								msg.type.equals("70")
								) {
					findViewById(R.id.initial).setVisibility(View.GONE);
				} else {
					StringUtils.bindTextOrHide(this, R.id.initial, msg.title);
				}
			}
		}

		ImageView icon = (ImageView) findViewById(R.id.icon);
		if (icon != null) {
			// The icon uses the same colour split as the text: navigationColor for admin messages,
			// navbarColor otherwise.
			if (forAdmin) {
				icon.setBackgroundDrawable(ViewStyler.tintedDrawable(activity,
								msg.icon, ThemeColors.getColor("navigationColor")));
			} else {
				icon.setBackgroundDrawable(ViewStyler.tintedDrawable(activity, msg.icon, ThemeColors.getColor("navbarColor")));
			}
		}

		// type is non-null here because of the earlier return, and "102" also shows a black
		// forward arrow.
		if (msg.type.equals("102")) {
			ImageView icon_forward = (ImageView) findViewById(R.id.icon_forward);
			if (icon_forward != null) {
				icon_forward.setVisibility(VISIBLE);

				Drawable forward = ViewStyler.tintedDrawable(activity,
								R.drawable.icon_menu_forward, Color.BLACK);

				icon_forward.setImageDrawable(forward);
			}
		}

		// The listener is installed last, with the stripped link and the restricted flag.
		MessageClickListener alli = new MessageClickListener(this, activity, disabled, link);
		this.setOnClickListener(alli);
	}
}

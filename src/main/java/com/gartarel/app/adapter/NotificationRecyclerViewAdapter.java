/*
 * Binds a list of Notification records to rows inflated from one layout, showing a bracketed type,
 * the title, the body and a date formatted by DateHelper.ToJalaliStr. Tapping a row passes the
 * row's current item to the listener, if one was given. A row scales in only when its position is
 * higher than any position animated so far, which lastAnimatedPosition tracks. Detaching a row
 * clears its animation so a recycled view does not carry an unfinished one.
 */
package com.gartarel.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.gartarel.app.R;
import com.gartarel.common.baseclasses.IFragmentInteractionListener;
import com.gartarel.common.dbModel.Notification;
import com.gartarel.common.model.MessageItem;
import com.gartarel.common.utility.DateHelper;

import java.util.List;

public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.MyViewHolder> {

	/**
	 * Held by reference, so getItemCount and binding read the caller's list as it is at that
	 * moment.
	 */
	public final List<Notification> notifications;
	public final IFragmentInteractionListener listener;
	public final LayoutInflater inflater;

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") int position) {

		final Notification notification = notifications.get(position);
		// The click listener reads holder.mItem when the tap happens, so it sees the item bound to
		// this holder most recently rather than the one captured at an earlier bind.
		holder.mItem = notification;
		holder.typeView.setText("[" + notification.GetType()+"]");
		holder.titleView.setText(notification.Title);
		holder.contentView.setText(notification.Body);
		holder.registerTimeView.setText(DateHelper.ToJalaliStr(notification.RegTime));

		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onListFragmentInteraction(holder.mItem);
				}
			}
		});

		// Animate each item only the first time it scrolls into view
		View view = holder.itemView;
		// lastAnimatedPosition starts at -1, so position 0 animates. After reaching position 5,
		// scrolling back to 3 does not animate; the next animation is at position 6.
		if (position > lastAnimatedPosition)
		{
			// Scales both axes from 10% to full size around the view's left edge (x 0) and bottom
			// (y 1), so the row grows out of its bottom-left corner.
			ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
			// Keeps the full-size end state after the 600 ms run instead of snapping back.
			scaleAnim.setFillAfter(true);
			scaleAnim.setDuration(600L);

			view.startAnimation(scaleAnim);
			lastAnimatedPosition = position;
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.fragment_volleymessage, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return this.notifications.size();
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull MyViewHolder holder) {
		// Stops any running scale animation before the view is handed back for reuse.
		holder.clearAnimation();
		super.onViewDetachedFromWindow(holder);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public final View mView;
		public final TextView titleView;
		public final TextView contentView;
		public final TextView registerTimeView;
		public final TextView typeView;
		public MessageItem mItem;

		public MyViewHolder(View view) {
			super(view);
			mView = view;
			titleView = view.findViewById(R.id.title_view);
			contentView = view.findViewById(R.id.content_view);
			// The thumbnail and rating bar are looked up only here. The thumbnail is hidden in
			// every row.
			NetworkImageView thumbnailView = view.findViewById(R.id.thumbnail);
			registerTimeView = view.findViewById(R.id.register_time);
			typeView = view.findViewById(R.id.notification_type);
			ProgressBar ratingbarView = view.findViewById(R.id.ratingbar_view);
			thumbnailView.setVisibility(View.GONE);
			// Giving the rating bar a click listener makes it clickable, so taps on it are
			// consumed there and do not reach the row's click handler.
			ratingbarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
		public void clearAnimation()
		{
			mView.clearAnimation();
		}
	}

	/**
	 * Highest adapter position that has run the scale-in animation.
	 */
	public int lastAnimatedPosition = -1;

	public NotificationRecyclerViewAdapter(Context context, List<Notification> items, IFragmentInteractionListener listener) {
		this.notifications = items;
		this.listener = listener;
		// The inflater comes from the context's system service and is reused for every row in
		// onCreateViewHolder.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

}

/*
 * Shows booked lessons (OrderClassBean) as list rows, keeping each row's child views in a
 * ViewHolder stored as the row view's tag so that recycled rows skip inflation and lookups.
 * getView reads the bean at the position and fills the title, lesson-type label, medal, teacher
 * name, date and teacher avatar. A blank field writes an empty string rather than leaving the view
 * alone. Tapping the class image shows a toast when the bean has no video URL, and otherwise
 * passes the position to the subclass's intoVedio.
 */
package com.example.sendcar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.sendcar.R;
import com.example.sendcar.model.OrderClassBean;
import com.example.sendcar.utils.StringUtil;
import com.example.sendcar.utils.UIUtils;
import com.example.sendcar.view.ShapedImageView;

import java.util.List;

public abstract class HomeClassListViewAdapter extends BaseAdapter {
	/** 上下文*/
	private Context context = null;
	/** 展示数据 */
	public List<OrderClassBean> list;

	public HomeClassListViewAdapter(Context context, List<OrderClassBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the bean, so callers that need the data
		// must index the public list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.home_class_listview_item_layout,
					null);
			holder = new ViewHolder();
			holder.class_title_tv = (TextView) convertView.findViewById(R.id.class_title_tv);
			holder.class_type_tv = (TextView) convertView.findViewById(R.id.class_type_tv);
			holder.class_medalType = (TextView) convertView.findViewById(R.id.class_medalType);
			holder.teacher_tv = (TextView) convertView.findViewById(R.id.teacher_tv);
			holder.tea_head_img = (ShapedImageView) convertView.findViewById(R.id.tea_head_img);
			// The default avatar is set when a row is first inflated. Glide replaces it further
			// down, with the teacher image URL when present and otherwise with the default.
			holder.tea_head_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.teacher_avatar));

			holder.class_data_tv = (TextView) convertView.findViewById(R.id.class_data_tv);
			holder.class_image_url = (ImageView) convertView.findViewById(R.id.class_image_url);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each field below is written on every bind, including blank cases, because the holder may
		// come from a row that showed another lesson and would otherwise keep its text.
		if (list.size() > 0) {
			if (!StringUtil.isBlank(list.get(position).getMusicTypeName())) {
				holder.class_title_tv.setText(list.get(position).getMusicTypeName());
			} else {
				holder.class_title_tv.setText("");
			}
			if (!StringUtil.isBlank(list.get(position).getClassesType())) {

				// Only the exact codes "50" and "25" get a label; any other non-blank code, like a
				// blank one, clears the label.
				if ("50".equals(list.get(position).getClassesType())) {
					holder.class_type_tv.setText("(大课)");
				} else if ("25".equals(list.get(position).getClassesType())) {
					holder.class_type_tv.setText("(小课)");
				} else {
					holder.class_type_tv.setText("");
				}
			} else {
				holder.class_type_tv.setText("");
			}
			if (!StringUtil.isBlank(list.get(position).getMedalType())) {

				holder.class_medalType.setText(list.get(position).getMedalType());
			} else {
				holder.class_medalType.setText("");
			}
			if (!StringUtil.isBlank(list.get(position).getLastName())) {

				// The surname gets a 老师 suffix, e.g. "张" becomes "张老师".
				holder.teacher_tv.setText(list.get(position).getLastName() + "老师");
			} else {
				holder.teacher_tv.setText("");
			}
			if (!StringUtil.isBlank(list.get(position).getLessonDate())) {

				holder.class_data_tv.setText(list.get(position).getLessonDate());
			} else {
				holder.class_data_tv.setText("");
			}
			// Both branches go through Glide so that a request from the row's earlier use is
			// replaced. The blank branch loads the default avatar rather than leaving an old
			// teacher's image.
			if (!StringUtil.isBlank(list.get(position).getTeacherImg())) {

				Glide.with(context)
						.load(list.get(position).getTeacherImg())
						.into(holder.tea_head_img);
			} else {
				Glide.with(context)
						.load(R.drawable.teacher_avatar)
						.into(holder.tea_head_img);
			}
			// A new listener is attached on every bind, replacing the one from the recycled row,
			// so the captured final position always matches the row being shown.
			holder.class_image_url.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bean is read again at click time, so a list changed after binding is
					// what gets checked.
					if (StringUtil.isBlank(list.get(position).getClassesVideoUrl())) {
						//弹框显示没有视频播放
						UIUtils.showToast("该课堂没有视频");
					} else {
						intoVedio(position);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Called only for a position whose bean has a non-blank video URL.
	 */
	protected abstract void intoVedio(int position);

	/** 通过 Holder 来 管理（关联）控件*/
	class ViewHolder {
		ImageView class_image_url; //课程背景
		TextView class_title_tv;  // 课程标题
		TextView class_type_tv;   // 课程类型
		TextView class_medalType;   // 奖章类型
		TextView teacher_tv;   // 老师姓名
		TextView class_data_tv; //开课时间
		ShapedImageView tea_head_img; //老师头像
	}
}

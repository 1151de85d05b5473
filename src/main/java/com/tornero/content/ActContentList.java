/*
 * Holds a list of ActContent records on top of the fields inherited from BaseContent. Each
 * ActContent is a flat set of ten string fields that can travel through an Android Parcel.
 * writeToParcel writes all ten fields in a fixed order. The CREATOR builds a fresh instance by
 * reading them back in that same order, so the two sequences must be kept aligned field for field.
 */
package com.tornero.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ActContentList extends BaseContent {
	/**
	 * Starts as null, not as an empty list, so callers must check for null before iterating when
	 * no list has been set.
	 */
	private ArrayList<ActContent> data = null;
	
	public ArrayList<ActContent> getData() {
		return data;
	}

	public void setData(ArrayList<ActContent> data) {
		this.data = data;
	}


	/**
	 * 活动列表项内容
	 */
	public static class ActContent implements Parcelable{
		/**
		 * Every field starts as an empty string, but the setters store whatever they get,
		 * including a null read back from a Parcel.
		 */
		private String id = "";
		private String created = "";
		private String is_awarded = "";
		private String join_num = "";
		private String memo = "";
		private String name = "";
		private String pic = "";
		private String created_text = "";
		private String pic_width = "";
		private String pic_height = "";
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getCreated() {
			return created;
		}
		public void setCreated(String created) {
			this.created = created;
		}
		public String getIs_awarded() {
			return is_awarded;
		}
		public void setIs_awarded(String is_awarded) {
			this.is_awarded = is_awarded;
		}
		public String getJoin_num() {
			return join_num;
		}
		public void setJoin_num(String join_num) {
			this.join_num = join_num;
		}
		public String getMemo() {
			return memo;
		}
		public void setMemo(String memo) {
			this.memo = memo;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}

		public static final Parcelable.Creator<ActContent> CREATOR
        	= new Parcelable.Creator() {
			public ActContent createFromParcel(Parcel in) {
				return readActContent(in);
			}
			
			public ActContent[] newArray(int size) {
				return new ActContent[size];
			}

			// Reads the ten strings in exactly the order writeToParcel wrote them; adding or
			// moving a field on only one side would shift every later value into the wrong field.
			private ActContent readActContent(Parcel in) {
				ActContent content = new ActContent();
				
				content.setId(in.readString());
				content.setCreated(in.readString());
				content.setIs_awarded(in.readString());
				content.setJoin_num(in.readString());
				content.setMemo(in.readString());
				content.setName(in.readString());
				content.setPic(in.readString());
				content.setCreated_text(in.readString());
				content.setPic_width(in.readString());
				content.setPic_height(in.readString());
				
				
				return content;
			}
		};

		@Override
		public int describeContents() {
			// Zero because the record carries no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// created_text, pic_width and pic_height are written after pic, which is where the
			// reader expects them.
			dest.writeString(id);
			dest.writeString(created);
			dest.writeString(is_awarded);
			dest.writeString(join_num);
			dest.writeString(memo);
			dest.writeString(name);
			dest.writeString(pic); 
			dest.writeString(created_text);
			dest.writeString(pic_width);
			dest.writeString(pic_height);
		}
		public void setCreated_text(String created_text) {
			this.created_text = created_text;
		}
		public String getCreated_text() {
			return created_text;
		}
		public void setPic_width(String pic_width) {
			this.pic_width = pic_width;
		}
		public String getPic_width() {
			return pic_width;
		}
		public void setPic_height(String pic_height) {
			this.pic_height = pic_height;
		}
		public String getPic_height() {
			return pic_height;
		}
        
	    
	}
}

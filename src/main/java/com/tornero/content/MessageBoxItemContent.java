/*
 * Models one message entry as Parcelable strings plus an optional nested
 * MessageBoxItemContentParam that holds item_id, act_id and pic_s. writeToParcel writes fourteen
 * strings, with the params object placed right after content. The CREATOR reads them back in the
 * same order into a new instance and restores the nested object through its own CREATOR. Only the
 * fields declared here go through the parcel, so the fields inherited from BaseContent come back
 * at their empty-string defaults.
 */
package com.tornero.content;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageBoxItemContent extends BaseContent implements Parcelable {
	private String id = "";
	private String to_nickname = "";
	private String to_user_id = "";
	private String to_avatar = "";
	private String from_nickname = "";
	private String from_user_id = "";
	private String from_avatar = "";
	private String type = "";
	private String isnew = "";
	private String content = "";
	/**
	 * May be null: writeParcelable and readParcelable both accept a null value, so an item without
	 * params round-trips with params still null.
	 */
	private MessageBoxItemContentParam params;
	private String created = "";
	private String created_microtime = "";
	private String need_push = "";
	/**
	 * Starts null, unlike the other strings in this class, which start empty.
	 */
	private String need_cache4android;
	
	public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	public String getIsnew() {
			return isnew;
		}
		public void setIsnew(String isnew) {
			this.isnew = isnew;
		}
	public String getTo_nickname() {
		return to_nickname;
	}
	public void setTo_nickname(String to_nickname) {
		this.to_nickname = to_nickname;
	}
	public String getTo_user_id() {
		return to_user_id;
	}
	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}
	public String getTo_avatar() {
		return to_avatar;
	}
	public void setTo_avatar(String to_avatar) {
		this.to_avatar = to_avatar;
	}
	public String getFrom_nickname() {
		return from_nickname;
	}
	public void setFrom_nickname(String from_nickname) {
		this.from_nickname = from_nickname;
	}
	public String getFrom_user_id() {
		return from_user_id;
	}
	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}
	public String getFrom_avatar() {
		return from_avatar;
	}
	public void setFrom_avatar(String from_avatar) {
		this.from_avatar = from_avatar;
	}
	public String getType() {
		// Only getType maps a stored null to an empty string; the other getters return null as
		// stored.
		return type == null ? "" : type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public MessageBoxItemContentParam getParams() {
		return params;
	}
	public void setParams(MessageBoxItemContentParam params) {
		this.params = params;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getCreated_microtime() {
		return created_microtime;
	}
	public void setCreated_microtime(String created_microtime) {
		this.created_microtime = created_microtime;
	}
	public String getNeed_push() {
		return need_push;
	}
	public void setNeed_push(String need_push) {
		this.need_push = need_push;
	}
	public String getNeed_cache4android() {
		return need_cache4android;
	}
	public void setNeed_cache4android(String need_cache4android) {
		this.need_cache4android = need_cache4android;
	}
	
	public static final Parcelable.Creator<MessageBoxItemContent> CREATOR = new Parcelable.Creator() {
			public MessageBoxItemContent createFromParcel(Parcel in) {
				return readMessageBoxItem(in);
			}
			
			public MessageBoxItemContent[] newArray(int size) {
				return new MessageBoxItemContent[size];
			}

			// Reads in exactly the order writeToParcel writes. params sits between content and
			// created, so moving it on one side only would misalign every later field.
			private MessageBoxItemContent readMessageBoxItem(Parcel in) {
				MessageBoxItemContent c  = new MessageBoxItemContent();
				c.setId(in.readString());
				c.setTo_nickname(in.readString());
				c.setTo_user_id(in.readString());
				c.setTo_avatar(in.readString());
				c.setFrom_nickname(in.readString());
				c.setFrom_user_id(in.readString());
				c.setFrom_avatar(in.readString());
				c.setType(in.readString());
				c.setIsnew(in.readString());
				c.setContent(in.readString());
				// The param class's loader lets readParcelable find MessageBoxItemContentParam's
				// CREATOR from the class name that writeParcelable stored in the parcel.
				c.setParams((MessageBoxItemContentParam)in.readParcelable(MessageBoxItemContentParam.class.getClassLoader()));
				c.setCreated(in.readString());
				c.setCreated_microtime(in.readString());
				c.setNeed_push(in.readString());
				c.setNeed_cache4android(in.readString());
				
				return c;
			}
		};
	@Override
	public int describeContents() {
		// Zero because neither the item nor its params carries file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(to_nickname);
		dest.writeString(to_user_id);
		dest.writeString(to_avatar);
		dest.writeString(from_nickname);
		dest.writeString(from_user_id);
		dest.writeString(from_avatar);
		dest.writeString(type);
		dest.writeString(isnew);
		dest.writeString(content);
		// Flags 0 are passed down, and the nested writeToParcel ignores its flags argument in any
		// case.
		dest.writeParcelable(params, 0);
		dest.writeString(created);
		dest.writeString(created_microtime);
		dest.writeString(need_push);
		dest.writeString(need_cache4android);
	}
	
	/**
	 * Three strings, each starting empty, parcelled in the order item_id, act_id, pic_s.
	 */
	public static class MessageBoxItemContentParam implements Parcelable {
		private String item_id = "";
		private String act_id = "";
		private String pic_s = "";
		
		
		public String getItem_id() {
			return item_id;
		}
		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}
		public String getAct_id() {
			return act_id;
		}
		public void setAct_id(String act_id) {
			this.act_id = act_id;
		}
		public String getPic_s() {
			return pic_s;
		}
		public void setPic_s(String pic_s) {
			this.pic_s = pic_s;
		}
		
		public static final Parcelable.Creator<MessageBoxItemContentParam> CREATOR = new Parcelable.Creator() {
				public MessageBoxItemContentParam createFromParcel(Parcel in) {
					return readMessageBoxItemParam(in);
				}
				
				public MessageBoxItemContentParam[] newArray(int size) {
					return new MessageBoxItemContentParam[size];
				}

				// Mirrors the nested writeToParcel order exactly.
				private MessageBoxItemContentParam readMessageBoxItemParam(Parcel in) {
					MessageBoxItemContentParam c  = new MessageBoxItemContentParam();
					c.setItem_id(in.readString());
					c.setAct_id(in.readString());
					c.setPic_s(in.readString());
					
					return c;
				}
			};
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(item_id);
			dest.writeString(act_id);
			dest.writeString(pic_s);
		}
		
	}
}

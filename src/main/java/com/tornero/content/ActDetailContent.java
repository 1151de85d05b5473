/*
 * Models an activity detail: one ActContent plus the ActJoinItem entries that belong to it,
 * wrapped in ActDetailWrapper and carried on top of the BaseContent fields. ActJoinItem is a
 * Parcelable record of twenty-one strings followed by a typed list of HighlightComments, and each
 * HighlightComments is itself Parcelable with three strings. writeToParcel writes an item's
 * strings and then its comment list. The CREATOR reads them back in the same order into a new
 * item, whose comment list starts empty. copyTo overwrites the fields of the receiving item with
 * its argument's values and shares the argument's comment list rather than copying it.
 */
package com.tornero.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ActDetailContent extends BaseContent {

	/**
	 * Null until setData is called, so no wrapper exists by default.
	 */
	private ActDetailWrapper data = null;
	
	public ActDetailWrapper getData() {
		return data;
	}

	public void setData(ActDetailWrapper data) {
		this.data = data;
	}

    /**
     * Plain holder that pairs the activity record with its join items; it is not Parcelable, and
     * both of its fields stay null until they are set.
     */
    public static class ActDetailWrapper {
		private ActContentList.ActContent act = null;
		/**
		 * act reuses the list-item type from ActContentList, so the same ten fields describe an
		 * activity both here and in lists.
		 */
		private ArrayList<ActJoinItem> items = null;
		
		public ArrayList<ActJoinItem> getItems() {
			return items;
		}
		public void setItems(ArrayList<ActJoinItem> items) {
			this.items = items;
		}
		public void setAct(ActContentList.ActContent act) {
			this.act = act;
		}
		public ActContentList.ActContent getAct() {
			return act;
		}
		

	}
	
	/**
	 * 活动参加条目
	 */
	public static class ActJoinItem implements Parcelable{

		/**
		 * Every string starts empty. Only getComments_count, getVote_up and getVoted turn a stored
		 * null back into an empty string; the other getters return null as stored.
		 */
		private String id = "";
        private String act_id = "";
        private String avatar = "";
        private String award_name = "";
        private String award_type = "";
        private String comments_count = "";
        private String created = "";
        private String created_microtime = "";
        private String memo = "";
        private String nickname = "";
        private String pic = "";
        private String pic_s = "";
        private String score = "";
        private String user_id = "";
        private String view_num = "";
        private String vote_down = "";
        private String vote_up = "";
        private String create_text = "";
        private String pic_width = "";
        private String pic_height = "";
        private String voted = "";
        
        /**
         * Created non-null so that readTypedList in the CREATOR has a list to fill;
         * setHightlight_comments can still replace it with any list, including null.
         */
        private ArrayList<HighlightComments> hightlight_comments = new ArrayList<HighlightComments>();
        
        
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getAct_id() {
			return act_id;
		}
		public void setAct_id(String act_id) {
			this.act_id = act_id;
		}
		public String getAvatar() {
			return avatar;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getAward_name() {
			return award_name;
		}
		public void setAward_name(String award_name) {
			this.award_name = award_name;
		}
		public String getAward_type() {
			return award_type;
		}
		public void setAward_type(String award_type) {
			this.award_type = award_type;
		}
		public String getComments_count() {
			// Maps a null count to an empty string, so callers can compare or display it without
			// checking for null.
			return comments_count == null ? "" : comments_count;
		}
		public void setComments_count(String comments_count) {
			this.comments_count = comments_count;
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
		public String getMemo() {
			return memo;
		}
		public void setMemo(String memo) {
			this.memo = memo;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getPic() {
			return pic;
		}
		public void setPic(String pic) {
			this.pic = pic;
		}
		public String getScore() {
			return score;
		}
		public void setScore(String score) {
			this.score = score;
		}
		public String getUser_id() {
			return user_id;
		}
		public void setUser_id(String user_id) {
			this.user_id = user_id;
		}
		public String getView_num() {
			return view_num;
		}
		public void setView_num(String view_num) {
			this.view_num = view_num;
		}
		public String getVote_down() {
			return vote_down;
		}
		public void setVote_down(String vote_down) {
			this.vote_down = vote_down;
		}
		public String getVote_up() {
			return vote_up == null ? "" : vote_up;
		}
		public void setVote_up(String vote_up) {
			this.vote_up = vote_up;
		}
		
		public static final Parcelable.Creator<ActJoinItem> CREATOR = new Parcelable.Creator() {
				public ActJoinItem createFromParcel(Parcel in) {
					return readActJoinItem(in);
				}
				
				public ActJoinItem[] newArray(int size) {
					return new ActJoinItem[size];
				}

				// Reads the twenty-one strings in the order writeToParcel writes them and reads
				// the comment list last; both sides must match field for field.
				private ActJoinItem readActJoinItem(Parcel in) {
					ActJoinItem content  = new ActJoinItem();
					content.setId(in.readString());
					content.setAct_id(in.readString());
					content.setAvatar(in.readString());
					content.setAward_name(in.readString());
					content.setAward_type(in.readString());
					content.setComments_count(in.readString());
					content.setCreated(in.readString());
					content.setCreated_microtime(in.readString());
					content.setMemo(in.readString());
					content.setNickname(in.readString());
					content.setPic(in.readString());
					content.setPic_s(in.readString());
					content.setScore(in.readString());
					content.setUser_id(in.readString());
					content.setView_num(in.readString());
					content.setVote_down(in.readString());
					content.setVote_up(in.readString());
					content.setCreate_text(in.readString());
					content.setPic_width(in.readString());
					content.setPic_height(in.readString());
					content.setVoted(in.readString());
					
					// Fills the list that the freshly built item already holds, so afterwards that
					// list holds the comments that were parcelled.
					in.readTypedList(content.getHightlight_comments(),  HighlightComments.CREATOR);
					
					return content;
				}
			};
		@Override
		public int describeContents() {
			// Zero because neither the item nor its comment list carries file descriptors.
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(act_id);
			dest.writeString(avatar);
			dest.writeString(award_name);
			dest.writeString(award_type);
			dest.writeString(comments_count);
			dest.writeString(created);
			dest.writeString(created_microtime);
			dest.writeString(memo);
			dest.writeString(nickname);
			dest.writeString(pic);
			dest.writeString(pic_s);
			dest.writeString(score);
			dest.writeString(user_id);
			dest.writeString(view_num); 
			dest.writeString(vote_down);
			dest.writeString(vote_up);
			dest.writeString(create_text);
			dest.writeString(pic_width);
			dest.writeString(pic_height);
			dest.writeString(voted);
			
			// Written after all the strings, because the reader takes the list last.
			dest.writeTypedList(hightlight_comments);
		}
		public void setCreate_text(String create_text) {
			this.create_text = create_text;
		}
		public String getCreate_text() {
			return create_text;
		}
		public void setPic_s(String pic_s) {
			this.pic_s = pic_s;
		}
		public String getPic_s() {
			return pic_s;
		}
		public String getPic_width() {
			return pic_width;
		}
		public void setPic_width(String pic_width) {
			this.pic_width = pic_width;
		}
		public String getPic_height() {
			return pic_height;
		}
		public void setPic_height(String pic_height) {
			this.pic_height = pic_height;
		}
		public String getVoted() {
			return voted == null ? "" : voted;
		}
		public void setVoted(String voted) {
			this.voted = voted;
		}
		public ArrayList<HighlightComments> getHightlight_comments() {
			return hightlight_comments;
		}
		public void setHightlight_comments(
				ArrayList<HighlightComments> hightlight_comments) {
			this.hightlight_comments = hightlight_comments;
		}
		
		/**
		 * Copies from other into this item: each setter is called on the receiver with other's
		 * value, and other is left unchanged. For example, a.copyTo(b) makes a's id equal to b's
		 * id. Because three getters map null to an empty string, a null comments_count, vote_up or
		 * voted in other arrives here as "". The comment list reference is shared, so later
		 * changes to that list show in both items.
		 */
		public void copyTo(ActJoinItem other) {
			setId(other.getId());
			setAct_id(other.getAct_id());
			setAvatar(other.getAvatar());
			setAward_name(other.getAward_name());
			setAward_type(other.getAward_type());
			setComments_count(other.getComments_count());
			setCreated(other.getCreated());
			setCreated_microtime(other.getCreated_microtime());
			setMemo(other.getMemo());
			setNickname(other.getNickname());
			setPic(other.getPic());
			setPic_s(other.getPic_s());
			setScore(other.getScore());
			setUser_id(other.getUser_id());
			setView_num(other.getView_num());
			setVote_down(other.getVote_down());
			setVote_up(other.getVote_up());
			setCreate_text(other.getCreate_text());
			setPic_width(other.getPic_width());
			setPic_height(other.getPic_height());
			setVoted(other.getVoted());
			setHightlight_comments(other.getHightlight_comments());
		}
		
		/**
		 * Three strings with no defaults, unlike the outer item's fields, so they stay null until
		 * set; they are parcelled in the order nickname, type, content.
		 */
		public static class HighlightComments implements Parcelable {
			private String nickname;
			private String type;
			private String content;
			
			public String getNickname() {
				return nickname;
			}
			public void setNickname(String nickname) {
				this.nickname = nickname;
			}
			public String getType() {
				return type;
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

			public static final Parcelable.Creator<HighlightComments> CREATOR = new Parcelable.Creator() {
					public HighlightComments createFromParcel(Parcel in) {
						return readHighlightComments(in);
					}
					
					public HighlightComments[] newArray(int size) {
						return new HighlightComments[size];
					}

					// Mirrors writeToParcel below: nickname, then type, then content.
					private HighlightComments readHighlightComments(Parcel in) {
						HighlightComments content  = new HighlightComments();
						
						content.setNickname(in.readString());
						content.setType(in.readString());
						content.setContent(in.readString());
						
						return content;
					}
				};
			@Override
			public int describeContents() {
				return 0;
			}
			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(nickname);
				dest.writeString(type);
				dest.writeString(content);
			}
			
		}
	}
}

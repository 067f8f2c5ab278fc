/*
 * A shop row for lists and maps. It carries id, name, latest coupon, price, type, address, integer
 * coordinates, flags, chain count, follower count and a JumpDTO. It is both Serializable and
 * Parcelable. The Parcelable side writes a fixed sequence of values in writeToParcel, and CREATOR
 * reads them back in that same sequence into a new instance. Any field added to the parcel must be
 * written and read at the same position in both.
 */
package com.dorranix.background.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ShopListDTO implements Serializable,Parcelable{
	
	/**
	 * A value for the top type of a recommended-shop list. Nothing in this class compares type
	 * against it.
	 */
	public static final int TOP_TYPE_ATTENTION = 1;	//推荐商家列表置顶类型（关注）
	
	private static final long serialVersionUID = 20111130L;

	private int id;
	private String name;
	private int latest_coupon_id;
	private String latest_coupon_name;
	private String capita;
	private int type_id;
	private String type_name;
	private String address;
	private int type;
	/**
	 * Passed unchanged into GeoPoint by MyItemOverlay, latitude first, so these ints must already
	 * be in the unit GeoPoint expects.
	 */
	private int longitude;
	private int latitude;
	private boolean image;

	private int chain_count;

	private boolean follow;
	private long followers;
	
	private JumpDTO jumpDTO;
	
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getLatest_coupon_id() {
		return latest_coupon_id;
	}
	public String getLatest_coupon_name() {
		return latest_coupon_name;
	}
	public String getCapita() {
		return capita;
	}
	public int getType_id() {
		return type_id;
	}
	public String getType_name() {
		return type_name;
	}
	public String getAddress() {
		return address;
	}
	public int getType() {
		return type;
	}
	public int getLongitude() {
		return longitude;
	}
	public int getLatitude() {
		return latitude;
	}
	public boolean isImage() {
		return image;
	}

	public int getChain_count() {
		return chain_count;
	}

	public boolean isFollow() {
		return follow;
	}
	public long getFollowers() {
		return followers;
	}
	public JumpDTO getJumpDTO() {
		return jumpDTO;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLatest_coupon_id(int latest_coupon_id) {
		this.latest_coupon_id = latest_coupon_id;
	}
	public void setLatest_coupon_name(String latest_coupon_name) {
		this.latest_coupon_name = latest_coupon_name;
	}
	public void setCapita(String capita) {
		this.capita = capita;
	}
	public void setType_id(int type_id) {
		this.type_id = type_id;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setLongitude(int longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(int latitude) {
		this.latitude = latitude;
	}
	public void setImage(boolean image) {
		this.image = image;
	}

	public void setChain_count(int chain_count) {
		this.chain_count = chain_count;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}
	public void setFollowers(long followers) {
		this.followers = followers;
	}
	public void setJumpDTO(JumpDTO jumpDTO) {
		this.jumpDTO = jumpDTO;
	}
	@Override
	public String toString() {
		return "ShopListDTO [id=" + id + ", name=" + name
				+ ", latest_coupon_id=" + latest_coupon_id
				+ ", latest_coupon_name=" + latest_coupon_name + ", capita="
				+ capita + ", type_id=" + type_id + ", type_name=" + type_name
				+ ", address=" + address + ", type=" + type + ", longitude="
				+ longitude + ", latitude=" + latitude + ", image=" + image
				+ ", chain_count=" + chain_count
				+ ", follow=" + follow + ", followers=" + followers
				+ ", jumpDTO=" + jumpDTO + "]";
	}
	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order here is the wire format. Reordering or inserting a write without the same
		// change in createFromParcel shifts every later read onto the wrong field.
		parcel.writeInt(id);
		parcel.writeString(name);
		parcel.writeInt(latest_coupon_id);
		parcel.writeString(latest_coupon_name);
		parcel.writeString(capita);
		parcel.writeInt(type_id);
		parcel.writeString(type_name);
		parcel.writeString(address);
		parcel.writeInt(type);
		parcel.writeInt(longitude);
		parcel.writeInt(latitude);
		// Parcel writes booleans as ints here: 1 for true, 0 for false.
		parcel.writeInt(image?1:0);
		parcel.writeInt(chain_count);
		parcel.writeInt(follow?1:0);
		
	}
	

	/**
	 * Android finds this field by its exact name CREATOR when unparcelling, so it must stay
	 * public, static and final.
	 */
	public static final Parcelable.Creator<ShopListDTO> CREATOR = new Parcelable.Creator<ShopListDTO>() {  
		// reads fields in the same order as writeToParcel
		@Override
		public ShopListDTO createFromParcel(Parcel parcel) {
			ShopListDTO shopListDTO = new ShopListDTO();
			shopListDTO.setId(parcel.readInt());
			shopListDTO.setName(parcel.readString());
			shopListDTO.setLatest_coupon_id(parcel.readInt());
			shopListDTO.setLatest_coupon_name(parcel.readString());
			shopListDTO.setCapita(parcel.readString());
			shopListDTO.setType_id(parcel.readInt());
			shopListDTO.setType_name(parcel.readString());
			shopListDTO.setAddress(parcel.readString());
			shopListDTO.setType(parcel.readInt());
			shopListDTO.setLongitude(parcel.readInt());
			shopListDTO.setLatitude(parcel.readInt());
			// Any value other than 1 reads as false, so a stray 2 becomes false.
			shopListDTO.setImage(parcel.readInt()==1?true:false);
			shopListDTO.setChain_count(parcel.readInt());
			shopListDTO.setFollow(parcel.readInt()==1?true:false);
			return shopListDTO;
		}

		@Override
		public ShopListDTO[] newArray(int size) {
			// Returns an array of nulls that the platform fills.
			return new ShopListDTO[size];
		}
        
    };  
    
	
}

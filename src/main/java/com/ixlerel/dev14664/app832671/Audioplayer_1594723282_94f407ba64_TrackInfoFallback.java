package com.ixlerel.dev14664.app832671;

/**
 * Fallback that shows dialog 2 with only the item's title and description and clears the other
 * fields.
 */
final class Audioplayer_1594723282_94f407ba64_TrackInfoFallback
	implements Runnable
{
	final Audioplayer_1594723282_94f407ba64 owner;
	final AudioItem audioItem;

	Audioplayer_1594723282_94f407ba64_TrackInfoFallback(Audioplayer_1594723282_94f407ba64 owner, AudioItem audioItem)
	{
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void run()
	{
		this.owner.removeDialog(3);
		this.owner.clearTrackInfoRequest();
		// Unlike the loaded callback, updateControlsData runs here before the fields are set and before
		// showingTrackInfo is true.
		this.owner.updateControlsData();
		this.owner.trackInfoTitle = this.audioItem.title;
		this.owner.trackInfoArtist = "";
		this.owner.trackInfoAlbum = "";
		this.owner.trackInfoYear = "";
		this.owner.trackInfoShoutcast = "";

		this.owner.trackInfoDescription = this.audioItem.description;

		this.owner.resetTrackInfoScroll();
		this.owner.showingTrackInfo = true;
		this.owner.showDialog(2);
	}
}

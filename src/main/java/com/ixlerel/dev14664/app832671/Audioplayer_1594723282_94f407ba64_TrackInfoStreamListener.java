/*
 * Forwards stream metadata for the audio item captured at construction to the owner's
 * showTrackInfo. It also stores status text from selected result codes in the owner's
 * lastMetadataHtml for later use by the owner.
 */
package com.ixlerel.dev14664.app832671;

final class Audioplayer_1594723282_94f407ba64_TrackInfoStreamListener
	implements ListenerHolder.DownloadListener
{
	final Audioplayer_1594723282_94f407ba64 owner;
	final AudioItem audioItem;

	Audioplayer_1594723282_94f407ba64_TrackInfoStreamListener(Audioplayer_1594723282_94f407ba64 owner, AudioItem audioItem) 
	{
		this.owner = owner;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(StreamMetadata result) 
	{
		this.owner.showTrackInfo(this.audioItem, result);
	}

	@Override
	public final void onStatus(String statusText, int resultCode)
	{
		// Only codes -3 and -1 store the text. Any other code leaves lastMetadataHtml unchanged.
		if ((resultCode == -3) || (resultCode == -1)) 
		{
			this.owner.lastMetadataHtml = statusText;
		}
	}
}

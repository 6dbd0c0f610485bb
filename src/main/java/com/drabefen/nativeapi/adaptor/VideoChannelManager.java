/*
 * Keeps an in-memory list of VideoChannel records and offers lookups and updates keyed by the
 * channel's byte id. Every lookup is a linear scan that stops at the first matching id, so if two
 * channels share an id only the earlier one is ever read or changed.
 */
package com.drabefen.nativeapi.adaptor;

import java.util.ArrayList;

public class VideoChannelManager {
	private ArrayList<VideoChannel> mapVideoChannel;
	private int				        curVirtualDev;
	
	public VideoChannelManager() {
		mapVideoChannel  = new ArrayList<VideoChannel>();
	}
	
	/**
	 * Only a recvVideo value of exactly 1 counts. An unknown id leaves 0 and returns false, and a
	 * value of 2 also returns false, unlike the no-argument overload, which accepts any nonzero
	 * value.
	 */
	public boolean isRecvVideo(byte channel)
	{
		byte bRecvVideo = 0;
		for(VideoChannel i : mapVideoChannel)
		{
			if(i.id == channel)
			{
				bRecvVideo = i.recvVideo;
				break;
			}
		}
		
		if(bRecvVideo == 1)
			return true;
		else
			return false;
	}
	
	public boolean isRecvVideo()
	{
		boolean bRecvVideo = false;
		for(VideoChannel vc : mapVideoChannel)
		{
			if(vc.recvVideo != 0)
			{
				bRecvVideo = true;
				break;
			}
		}
		
		return bRecvVideo;
	}
	
	public void addChannel(VideoChannel vc)
	{
		if(vc == null)
			return;
		if(mapVideoChannel != null)
		{
			// Duplicates are judged by contains, which compares with VideoChannel.equals rather
			// than by id.
			if(!mapVideoChannel.contains(vc))
			{
				mapVideoChannel.add(vc);
			}
		}
	}

	public void removeChannel(byte channel)
	{
		for(VideoChannel i : mapVideoChannel)
		{
			if(i.id == channel)
			{
				// Breaking right after remove stops the for-each iterator from advancing over the
				// changed list, which would otherwise throw ConcurrentModificationException.
				mapVideoChannel.remove(i);
				break;
			}
		}
	}
	
	public void clear()
	{
		mapVideoChannel.clear();
	}
	
	/**
	 * Copies every listed field, id included, from vc onto the first channel whose id matches, so
	 * the stored channel can end up under a new id. vc is read only when a match exists.
	 */
	public boolean modifyChannel(byte id, VideoChannel vc)
	{
		boolean hasValue = false;
		for(VideoChannel i : mapVideoChannel)
		{
			if(i.id == id)
			{
				hasValue = true;
				i.capDevIndex = vc.capDevIndex;
				i.operation = vc.operation;
				i.state = vc.state;
				i.hasVideo = vc.hasVideo;
				i.recvVideo = vc.recvVideo;
				i.name = vc.name;
				i.id = vc.id;
				break;
			}
		}
		
		return hasValue;
	}
	
	public VideoChannel getChannel(byte id)
	{
		int i;
		VideoChannel local;

		for(i = 0; i < mapVideoChannel.size(); i++)
		{
			local = mapVideoChannel.get(i);
			if(local.id == id)
				return local;
		}
		
		return null;
	}
	
	public ArrayList<VideoChannel> getChannelList()
	{
		ArrayList<VideoChannel> list = new ArrayList<VideoChannel>();
		// Returns a new list holding the same VideoChannel objects, so adding or removing entries
		// leaves the manager untouched, but edits to an element do not.
		list.addAll(mapVideoChannel);
		return list;
	}
	
	public byte getChannelState(int id)
	{
		byte state = 0;
		int i;
		VideoChannel local;
		
		for(i = 0; i < mapVideoChannel.size(); i++)
		{
			local = mapVideoChannel.get(i);
			if(local.id == id)
			{
				state = local.state;
				break;
			}
		}
		
		return state;
	}
	
	public void setChannelState(byte id, byte state)
	{
		for(VideoChannel i : mapVideoChannel)
		{
			if(i.id == id)
			{
				i.state = state;
				break;
			}
		}
	}
	
	public void setChannelDevIndex(byte id, int index)
	{
		for(VideoChannel i : mapVideoChannel)
		{
			if(i.id == id)
			{
				i.capDevIndex = index;
				break;
			}
		}
	}
	
	public boolean hasStateDone()
	{
		boolean hasDone = false;
		for(VideoChannel vc : mapVideoChannel)
		{
			if(vc.state == State.State_Done.getValue())
			{
				hasDone = true;
				break;
			}
		}
		
		return hasDone;
	}
	
	public long getChannelCount()
	{
		return mapVideoChannel.size();
	}
	
}

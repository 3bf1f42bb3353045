/*
 * Plays back a mono 16-bit WAV take by mixing one sample into a stereo short buffer on each Tick
 * call. openTrack must run first. It skips the 44-byte header, headerlength and the latency
 * offset, then loads a first block of up to 44100 bytes. Tick walks that block two bytes at a time
 * and reads the next block when it runs out. Volume, mute and latency are plain fields set by the
 * UI and read by Tick. A new latency value takes effect only at the next openTrack.
 */
package electrum2.drums;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class vocaltrack
{
	RandomAccessFile input;
	boolean mute = false;
	boolean dataready = false;
	int datacounter = 0;
	byte[] databuffer;
	/**
	 * Block size in bytes, which holds 22050 samples.
	 */
	int datasize = 44100;	
	ByteBuffer tempbuff1;
	double samplevolume = 1;   
	long wavsize=0;
	long finalsize=0;
	int latencyadjust = 0;    // samplesize, so 16 bit = x2, 16 bit stereo x 4, 32 bit mono x4
	
	long sizereadsofar=0;
	int sizeread=0;
	boolean stopnextpass = false;
		
	public void openTrack(String filename,long headerlength)
	{
		try
		{
			if (input != null)
				input.close();
			datacounter = 0;
			finalsize=0;
			sizereadsofar=0;
			sizeread=0;
			stopnextpass=false;	
			input = new RandomAccessFile(filename,"r");       
			wavsize = input.length();
            databuffer = new byte[datasize];
            tempbuff1 =  ByteBuffer.allocate(datasize);
			tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
			
			//read past header
			input.seek(44+headerlength+(latencyadjust*2));				// 16bit = x 2, 16bit stereo = x4, 32bit x4   (adjustment to fine tune latency)
			sizereadsofar = sizereadsofar + (latencyadjust*2) + headerlength; 
			sizeread=input.read(databuffer);
			tempbuff1.put(databuffer);			
			tempbuff1.rewind();
			sizereadsofar = sizeread;
		}
		catch (Exception e)
		{
			e.printStackTrace();		
			sizeread = -1;	// nothing to play: Tick mixes nothing, as at the end of a track
		}		
	}
	
	public int getLatencyAdjust()
	{
		return latencyadjust;
	}
	
	public void setLatencyAdjust(int latencyadjust)
	{
		this.latencyadjust = latencyadjust;
	}
	
	public void closeTrack()
	{
		if (input != null)
		{
			try
			{
				input.close();
				dataready = false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setMute(boolean mutestatus)
	{
		mute = mutestatus;
	}
	
	public boolean getMute()
	{
		return mute;
	}
	
	public void SetVolume(double loudness)
	{
		samplevolume = loudness;
	}
	
	public float GetVolume()
	{				
		return (float) samplevolume;
	}

	public void Tick( long TimeCount,  short[] SoundBytes, int soundindex)
	{		
		// Returns before datacounter advances, so while muted the track's position does not move.
		if (mute)
			return;

		try
		{
				if (sizeread < 0)
				return;
			
			if (datacounter < sizeread)
			{
				// datacounter is a byte offset, so this reads sample datacounter/2; it is scaled
				// by the track and global volume and added to both channels.
				int newsample = (int) (samplevolume * tempbuff1.getShort(datacounter)*globalSounds.globalVolume);  
				int left = SoundBytes[soundindex]+newsample;
				int right = SoundBytes[soundindex+1]+newsample;
				// Sums are clamped to plus or minus 32760, so 30000 plus 5000 becomes 32760.
				if (left > 32760)
					left = 32760;
				if (left < -32760)
					left = -32760;
				if (right > 32760)
					right = 32760;
				if (right < -32760)
					right = -32760;
				SoundBytes[soundindex]=(short)left;
				SoundBytes[soundindex+1]=(short)right;		
			}		
			else  
			{
				// The call that finds the block used up only reloads and mixes nothing. At end of
				// file the last read is shortened by the overshoot, and the next end pass sets
				// sizeread to -1, which stops playback.
				sizereadsofar += sizeread;
				if (sizereadsofar >= wavsize)
				{
					if (stopnextpass == true)
					{
						sizeread = -1;
						return;
					}
					stopnextpass = true;
					
					int difference = (int) (sizereadsofar-wavsize);
					if (difference > 0)
					{
						datacounter =- 2;	// the increment below brings it back to 0
						tempbuff1.clear();					
						sizeread=0;
						if (input != null)
							sizeread=input.read(databuffer,0,datasize-difference);				
						tempbuff1.put(databuffer);
						tempbuff1.order(ByteOrder.LITTLE_ENDIAN);
						tempbuff1.rewind();
					}
				}
				else
				{		
					datacounter =- 2;	// the increment below brings it back to 0
					tempbuff1.clear();	
					sizeread=input.read(databuffer);				
					tempbuff1.put(databuffer);				
					tempbuff1.rewind();					
				}					
			}			
			datacounter += 2;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}		
}

/*
 * Fetches and plays the clip for an AudioRecorder on a background thread. It first pulls names
 * ending in .amr from the path and query of owner.uploadUrl, and reuses a same-named file in the
 * temp directory if it holds at least 32 bytes; otherwise it downloads the full URL into that
 * file. Success sets the owner's downloaded, ready, file and duration and calls play; failures
 * report -4, -5 or -6 through the listener.
 */
package com.garvaria.seekmei.UtilityHelper.audio;

import com.garvaria.seekmei.AudioUtils;
import com.garvaria.seekmei.FileUtils;
import com.garvaria.seekmei.HttpDownloader;
import com.garvaria.seekmei.UtilityHelper.ParamMap;

import java.io.File;
import java.util.ArrayList;

final class AudioDownloadThread extends Thread
{
	private final AudioRecorder owner;
	
	AudioDownloadThread(AudioRecorder owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		//	create file path
		String url = this.owner.uploadUrl;
		String suffix = "amr";
		{
			ArrayList<String> list = new ArrayList<String>();
			String[] urls = null;
			if(null != url && url.length() != 0 && suffix.length() != 0)
			{
				int pos = url.indexOf("//");
				if(pos >= 0)
				{
					pos += 2;
					url = url.substring(pos);
				}
				pos = url.indexOf("/");
				if(pos >= 0)
				{
					pos++;
					url = url.substring(pos);
				}

				if(suffix.startsWith("."))
				{
					//	Nothing
				}
				else
				{
					suffix = "." + suffix;
				}
				char[] delimiters = new char[]{'\r', '\n', ':', '?', '*', '\'', '"', '&', '='};
				pos = 0;
				while(url.length() > 2)
				{
					int found = url.indexOf(suffix, pos);
					if(found < 0)
						break;

					int start = 0;
					if(found > 0)
					{
						// The scan stops above index 0, so a name begins just after the nearest
						// delimiter or else at 0. A suffix at index 0 gets start -1 and is stepped
						// over.
						for(int i = found-1; i > 0; i--)
						{
							for(char tail : delimiters)
							{
								if(url.charAt(i) == tail)
								{
									start = i + 1;
									break;
								}
							}
							if(0 != start)
								break;
						}
					}
					else
					{
						start = -1;
					}

					int end;
					found += suffix.length();
					if(found != url.length())
					{
						char c = url.charAt(found);
						end = -1;
						for(char tail : delimiters)
						{
							if(c == tail)
							{
								end = found;
								break;
							}
						}
					}
					else
					{
						end = url.length();
					}

					if(start != -1 && end != -1)
					{
						String name = url.substring(start, end);
						list.add(name);
						// replace removes every copy, so each name is collected once.
						url = url.replace(name, "");
					}
					else
					{
						pos = found;
					}
				}

				urls = list.toArray(new String[0]);
			}
				
			File file = null;
			if(null != urls)
			{
				for(String src: urls)
				{
					File temp = new File(src);
					
					String name = temp.getName();
					// The last matching name wins; a missing file has length 0 and so is
					// downloaded.
					if(null != name && name.endsWith(suffix))
					{
						file = new File(FileUtils.getTmpDir() + "/" + name);
					}
				}
			}
			
			if(null == file || file.length() < 32)
			{
				byte[] bytes = HttpDownloader.downloadBytes(this.owner.uploadUrl);
				// releaseResources nulls worker, so these checks end the thread quietly once the
				// recorder has been released.
				if(null == this.owner.worker)
					return;
				if(null != bytes && bytes.length >= 32)
				{
					// a URL that names no clip is kept under a new temp name
					if(null == file)
						file = FileUtils.createTempFile("amr");
					Exception e1 = FileUtils.writeBytes(file.getAbsolutePath(), bytes);
					if(null == this.owner.worker)
						return;
					if(null != e1)
						e1.printStackTrace();
					if(file.length() != bytes.length)
					{
						//	The audio data downloaded invalid
						this.owner.listener.onFailure(this.owner, -6, "The audio data downloaded invalid", new ParamMap());
					}
					else
					{
						this.owner.downloaded = true;
					}
				}
				else
				{
					//	Download audio data failed
					this.owner.listener.onFailure(this.owner, -5, "Download audio data failed", new ParamMap());
				}
			}
			else
			{
				this.owner.downloaded = true;
			}
			
			if(this.owner.downloaded)
			{
				this.owner.ready = true;
				this.owner.file = file;
				this.owner.duration = AudioUtils.getDuration(this.owner.file);
				if(!this.owner.play())
					this.owner.listener.onFailure(this.owner, -4, "Audio play error", new ParamMap());
			}
		}
	}
}

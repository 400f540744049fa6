/*
 * Base VolumeTagManager whose validateTags checks each tag key and value in turn and throws on the
 * first one that fails. Keys must be non-empty and values non-null, and both are limited by their
 * byte length in the configured default encoding, not by character count.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.model.exceptions.ExceptionTypes;
import com.ni.eseries.aa.devicemgt.model.exceptions.SanModelException;
import com.ni.eseries.aa.devicemgt.tagging.VolumeTagManager;
import com.ni.eseries.aa.utils.CommonsAccessor;

import devmgr.api.model.VolumeMetadataItem;

import java.nio.charset.Charset;
import java.util.Collection;

public abstract class VolumeTagManagerAbstract implements VolumeTagManager {

	@Override
	public void validateTags(Collection<VolumeMetadataItem> tagList) throws SanModelException {
		// Lengths are counted in bytes of this charset, so in an encoding where a character takes
		// two bytes, 9 such characters give an 18-byte key and fail the 16-byte limit.
		Charset encoding = CommonsAccessor.get().getDefaultEncoding();
		for (VolumeMetadataItem item : tagList){
			String key = item.key;
			// A key that is null or empty fails; an empty collection passes without error.
			if (key == null || key.isEmpty()){
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.volumeTagInvalidKey, null,"<NULL>","empty or null");
			}
			if(key.getBytes(encoding).length > 16){
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.volumeTagInvalidKey, null,key,"too long");
			}
			String value = item.value;
			// Only a null value is rejected here; an empty value passes, and anything over 60
			// encoded bytes fails as too long.
			if (value == null) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.volumeTagInvalidValue, null,"<NULL>",key, "null");
			} else if (value.getBytes(encoding).length > 60) {
				throw SanModelException.mkAndThrowDevlibException(ExceptionTypes.volumeTagInvalidValue, null,value,key, "too long");
			}
		}
	}
	
}

/*
 * Streams controller statistics. Each record's raw stats are converted to per-controller models,
 * tagged with the record's source controller and written as JSON to the inherited output stream,
 * each preceded by a delimiter.
 */
package com.ni.eseries.aa.restapi.servants;

import com.ni.eseries.aa.devicemgt.StatsUtil;
import com.ni.eseries.aa.devicemgt.StorageDevice;
import com.ni.eseries.aa.devicemgt.model.HxStatsRecord;
import com.ni.eseries.aa.devicemgt.model.statistics.model.ControllerStats;
import com.ni.eseries.aa.restapi.ObjectMapperFactory;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;

/**
 *
 * Fetcher for controller stats.
 *
 */
class RawControllerStatsFetcher extends StreamedStatsFetcher
{

	public RawControllerStatsFetcher(StorageDevice device,
			String[] ids,
			Date startDate,
			Date endDate,
			Logger debugLog)
	{
		this.ids = ids;
		this.mapper = ObjectMapperFactory.getObjectMapper();
		this.startDate = startDate;
		this.endDate = endDate;
		this.device = device;
		this.debugLog = debugLog;
		this.statsType = HxStatsRecord.StatsType.controller;
	}

	@Override
	public void handleRecord(Long timestamp, HxStatsRecord dbStats)
	{
		try
		{

			Map<String, ControllerStats> rawControllerStats = StatsUtil.convertRawControllerStatsToModel(device, dbStats.getRawStats());
			// With ids, output follows the order of ids; ids missing from this record are skipped,
			// and a repeated id is written again. Without ids, every converted controller is
			// written.
			if (ids != null)
			{
				for (String id : this.ids)
				{
					ControllerStats controllerStats = rawControllerStats.get(id);
					if (controllerStats != null)
					{
						controllerStats.setSourceController(dbStats.getSourceController());
						writeDelimiter();
						mapper.writeValue(out, controllerStats);
					}
				}
			} else
			{
				for (ControllerStats controllerStats : rawControllerStats.values())
				{
					controllerStats.setSourceController(dbStats.getSourceController());
					writeDelimiter();
					mapper.writeValue(out, controllerStats);
				}
			}
		} catch (Exception e)
		{
			// A failure drops the rest of this record but keeps earlier output.
			debugLog.info("Unable to write stats value", e);
		}
	}
}

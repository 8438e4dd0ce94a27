package hec.data;

import hec.data.location.LocationTemplate;
import rma.util.lookup.Lookup;

/**
 * The description of a time series: its id and the parts it is made of.
 */
public interface ITimeSeriesDescription {

  Lookup getLookup();

  String getOfficeId();

  Duration getDuration();

  /**
   * Interval counts local regular ("~") data as not regular.
   */
  Interval getInterval();

  Version getVersion();

  ParameterType getParameterType();

  boolean isRegular();

  LocationTemplate getLocationRef();

  void setLocationRef(LocationTemplate template);

  boolean getActive();

  int getUserPrivilege();

  String getParameterId();

  /**
   * Holds Integer.MIN_VALUE for irregular data and Integer.MAX_VALUE when undefined.
   */
  IntervalOffset getUtcIntervalOffsetObject();

  String getTimeSeriesId();

  ITimeSeriesDescription copy();
}

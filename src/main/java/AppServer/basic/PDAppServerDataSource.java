/*
 * Abstract base for data sources that defines constants for sort orders, filter operators and cell
 * types, and links sources into master-detail chains. A detail registers with its master. When the
 * master processes its details, it clears each one, sets its record ID from the master's value and
 * renders it through show. Clearing a value cascades through every registered detail.
 */
package AppServer.basic;

import java.util.Hashtable;
import java.util.Vector;

public abstract class PDAppServerDataSource extends PDAppServerControlObject implements PDAppServerControlInterface, PDAppServerControlContainerInterface
  {
  public static int ORDER_DESC=2;
  public static int ORDER_ASC=1;
  public static int ORDER_DESC_ANA=4;
  public static int ORDER_ASC_ANA=3;
  public static int ORDER_DESC_NAN=6;
  public static int ORDER_ASC_NAN=5;


  public static int FILTER_EQUAL=1;
  public static int FILTER_GREATER=2;
  public static int FILTER_GREATER_EQUAL=3;
  public static int FILTER_IS=4;
  public static int FILTER_LES=5;
  public static int FILTER_LES_EQUAL=6;
  public static int FILTER_LIKE=7;
  public static int FILTER_NOT_EQUAL=8;
  public static int FILTER_SOUNDEX=9;
  public static int FILTER_STARTSWITH=10;
  public static int FILTER_ENDSWITH=11;
  public static int FILTER_IS_NULL=12;
  public static int FILTER_ISNOT_NULL=13;
  public static int FILTER_NOT_LIKE=14;
  public static int FILTER_EQUAL_NUM=19;
  public static int FILTER_NOT_EQUAL_NUM=20;
  public static int FILTER_GREATER_NUM=21;
  public static int FILTER_GREATER_EQUAL_NUM=22;
  public static int FILTER_LES_NUM=23;
  public static int FILTER_LES_EQUAL_NUM=24;

  public static int FILTER_LONG_GREATER=14;
  public static int FILTER_LONG_GREATER_EQUAL=15;
  public static int FILTER_LONG_LES=16;
  public static int FILTER_LONG_LES_EQUAL=17;

  public static int FILTER_DISTINCT=18;
  
  public static String CONST_CELLTYPE_DEFAULT   = "label";
  public static String CONST_CELLTYPE_EDIT      = "edit";
  public static String CONST_CELLTYPE_CHECKBOX  = "checkbox";
  public static String CONST_CELLTYPE_COMBOBOX  = "combobox";
  public static int	CONST_CELLALIGN_LEFT	  = 2;
  public static int	CONST_CELLALIGN_CENTER	  = 0;
  public static int	CONST_CELLALIGN_RIGHT	  = 4;

  public static int	CONST_CELLALIGN_TOP		  = 1;
  public static int	CONST_CELLALIGN_BOTTOM	  = 3;  

  /**
   * Stays -1 until a master sets it; clearMasterDetails sets it to 0.
   */
  protected int masterRecordID=-1;
  
  protected Hashtable controls = new Hashtable();
  private Vector masterDetails = new Vector();

  protected boolean log_on=true;

  
  /**
   * Called on the detail with its master as argument: this source is added to the master's list,
   * not the reverse.
   */
  public void setMasterSource(PDAppServerDataSource obj)
    {
    obj.registerMasterDetail(this);
    }

  @Override
  public abstract void registerControl(PDAppServerControlInterface control,String name);

  public void registerMasterDetail(PDAppServerDataSource obj)
    {
    masterDetails.addElement(obj);
    }

  public void setLogOn(boolean log)
    {
    this.log_on=log;
    }

  /**
   * Details are rendered in registration order and their outputs concatenated; each gets
   * getInt(value,-2), with value being this master's current value.
   */
  public String processMasterDetails(Hashtable params) throws PDAppServerException
    {
    String outString="";
    for (int i=0;i<masterDetails.size();i++)
      {
      PDAppServerDataSource o=(PDAppServerDataSource)masterDetails.elementAt(i);
      // Clearing first resets the detail's own detail chain before its new record ID is set.
      o.clearMasterDetails();
      o.setMasterRecordID(getInt(value,-2));
      outString+=o.show(params);
      }
    return outString;
    }

  public void clearMasterDetails()
    {
    masterRecordID=0;
    value="";
    for (int i=0;i<masterDetails.size();i++)
      {
      PDAppServerDataSource o=(PDAppServerDataSource)masterDetails.elementAt(i);
      o.clearMasterDetails();
      }
    }

  public void setMasterRecordID(int masterRecordID) throws PDAppServerException
    {
    this.masterRecordID=masterRecordID;
    // Resetting cleared re-arms clearValue, so the next clearValue call cascades again.
    this.cleared=false;
    }

  @Override
  public void clearValue()
    {
    // The flag makes repeated clearValue calls no-ops until setMasterRecordID runs again.
    if (cleared==false)
      {
      cleared=true;
      clearMasterDetails();
      }
    }

  }

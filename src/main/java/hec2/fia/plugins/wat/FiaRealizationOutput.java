package hec2.fia.plugins.wat;

import hec.io.DBFMappingClass;
import hec.io.dbf.annotations.Column;
import hec.model.AbstractDBFObject;
import hec.model.DataStruct;

import java.lang.reflect.Field;

import rma.lang.RmaMath;
import rma.util.RMAConst;

/**
 * Output information for a structure and realization.
 * One row per structure id, holding the accumulated damages, number of times
 * wet, number of years, total water surface elevation and loss of life totals.
 */
public class FiaRealizationOutput extends AbstractDBFObject {
    /**
     * Shared mapping built by the first createMappingInfo call and reused by every later instance,
     * so all rows read and write with the same column layout.
     */
    private static DBFMappingClass DBF_MAP = null;
    public static final String STRUCT_ID_TAG = "SID_TAG";
        


    /**
     * The structure name column is keyed by the inherited NAME_TAG.
     */
    public static final String STRUCTURE_NAME_TAG = NAME_TAG;

    /**
     * TIMES_WET and NUM_YEARS are declared 'N' with two decimals but held as int, so any fraction
     * read from the file has to fit an int field.
     */
    @Column(name = "TIMES_WET", fieldType ='N',
            fieldSize = 15, numDecimal = 2,allowNull = false)
    protected int _timesWet = 0;
    
    
    @Column(name ="DMG_TOTAL", fieldType = 'N',
            fieldSize = 15, numDecimal = 2, allowNull = false)
    protected float _structureDamage = 0;


    @Column(name ="DMG_CONT", fieldType = 'N',
            fieldSize = 15, numDecimal = 2, allowNull = false)
    protected float _contentDamage = 0;

    @Column(name ="DMG_CAR", fieldType = 'N',
            fieldSize = 15, numDecimal = 2, allowNull = false)
    protected float _carDamage = 0;

    @Column(name ="DMG_OTHER", fieldType = 'N',
            fieldSize = 15, numDecimal = 2, allowNull = false)
    protected float _otherDamage = 0;
    
    @Column(name ="TTL_WSE", fieldType = 'N',
            fieldSize = 15, numDecimal = 2, allowNull = false)
    protected float _totalWSE= 0;


    @Column(name ="NUM_YEARS", fieldType = 'N',
            fieldSize = 15, numDecimal = 2, allowNull = false)
    protected int _numYears= 0;


    @Column(name ="TTLLOLDAY", fieldType = 'N',
            fieldSize = 15, numDecimal = 2, allowNull = false)
    protected float _totalLolDay = 0;


    @Column(name ="TTLLOLNITE", fieldType = 'N',
            fieldSize = 15, numDecimal = 2, allowNull = false)
    protected float _totalLolNight = 0;

   
    /**
     * Gets the dbfMap class definition so that FIA can know how to 
     * read in and write out the dbf version of the realization output.
     * @return the shared mapping class
     */
    public static DBFMappingClass getDBFMappingClass(){
        if (DBF_MAP == null){
            // createMappingInfo stores its map in DBF_MAP, which is what this method returns; the
            // new instance itself is not kept.
            new FiaRealizationOutput().createMappingInfo();//to get the map class def setup
        }
        return DBF_MAP;
    }

    /**
     * Create the Mapping information for this class in order to either read or
     * output the data.
     *
     * CAUTION: do not override FD_ID or FD_NAME and expect to get the results
     * that you want because we set up a DB_FMAP static.  If you override these
     * variables then the static will not have the correct values.
     */
    protected void createMappingInfo() {

        // The field names are set before the shared-map check, so every instance gets them even
        // when it reuses DBF_MAP.
        FD_ID = "ID";
        FD_NAME = "STRUCTNAME";
        NAME_SIZE = 64;

        if (DBF_MAP != null){
            _dbfMap = DBF_MAP;
            return;
        } else if (_dbfMap == null) {
            _dbfMap = new DBFMappingClass();
        }

        // The id and name entries are added by hand; the annotated columns are appended after
        // them.
        _dbfMap.addDbfMap("_id", FD_ID,
                'N', 8, 0, false, ID_TAG, FD_ID,
                ".NOT. DELETED()", (byte) 20, false);
        _dbfMap.addDbfMap("_name", FD_NAME, "Name", 'C', NAME_SIZE, 0,
                true, NAME_TAG, "UPPER("+FD_NAME +")", ".NOT. DELETED()",
                (byte)0, false);

        // remaining fields come from the @Column annotations
        DBFMappingClass me = DBFMappingClass.createMappingClass(FiaRealizationOutput.class);
        _dbfMap.add(me);

        // Publishing the map here makes later instances take the early return above instead of
        // rebuilding it.
        DBF_MAP = _dbfMap;
    }

    /**
     * Main for test purposes
     * @param args
     */
    public static void main(String[] args) {
        FiaRealizationOutput.getDBFMappingClass();
        System.out.println("Finished.");
    }
    
    /**
     * Returns val1 + val2 only when both pass RMAConst.isValidValue. Otherwise it returns val1 if
     * val1 is valid, else val2, even when val2 is not valid either.
     */
    private float sum(float val1, float val2){
       if(RMAConst.isValidValue(val2) && RMAConst.isValidValue(val1)){
          return val1+val2;
       }else if(RMAConst.isValidValue(val1)){
         return val1;
      }else{//val1 is not valid
         return val2;
      }       
    }

    private int sum(int val1, int val2){
       if(RMAConst.isValidValue(val2) && RMAConst.isValidValue(val1)){
          return val1+val2;
       }else if(RMAConst.isValidValue(val1)){
         return val1;
      }else{//val1 is not valid
         return val2;
      }       
    }

    /**
     * Clear resets all the fields of this object to empty values.
     */
    public void clear(){
        _timesWet = 0;
        _structureDamage = 0;
        _contentDamage = 0;
        _carDamage = 0;
        _otherDamage = 0;
        _totalWSE = 0;
        _numYears = 0;
        _totalLolDay = 0;
        _totalLolNight = 0;

    }

    /**
     * This is a utility method to get the total lol, the day lol
     * plus the night lol.
     * @return
     */
    public float getTotalLol(){
        float total = Integer.MIN_VALUE;
        total = sum(total, _totalLolDay);
        total = sum(total, _totalLolNight);
        return total;
    }
    /**
     * Increments the number of times wet by 1.
     */
    public void addNumberTimesWet(){
        _timesWet++;
    }

    /**
     * Decrements the number of times wet by 1, not going below zero.
     */
    public  void subtractNumberTimesWet(){
        // Clamps at zero, so calling this more often than addNumberTimesWet cannot drive the count
        // negative.
        _timesWet--;
        if(_timesWet<0){
            _timesWet = 0;
        }
    }
    /**
     * Gets the number of times wet.
     * @return
     */
    public int getNumberTimesWet(){
        return _timesWet;
    }

    /**
     * Gets the number of years being tracked.
     * @return
     */
    public int getNumberYears(){
        return _numYears;
    }

    /**
     * Adds the given number to the current number of years.
     * @param years
     */
    public void addNumberYears(int years){
        _numYears += years;
    }

    /**
     * Subtracts the given number of years from the current number of years
     * being tracked.  If the current number of years is less than
     * the given number of years then the number of years is set to zero,
     * otherwise the given number of years is subtracted from the current
     * number of years.
     * @param years
     */
    public void subtractNumberYears(int years){
        // Clamps at zero: with 3 years tracked, subtracting 5 leaves 0 rather than -2.
        if((_numYears-years)<0){
            _numYears = 0;
        }else{
            _numYears -=years;
        }
    }

    /**
     * Adds the given number of hours for the day lol,
     * to the current number of day lol hours
     * @param lolDay
     */
    public void addLolDay(float lolDay){
        // NEGATIVE_INFINITY marks an unset total. Adding to it would leave it at -infinity, so the
        // first value replaces it instead.
        if(_totalLolDay==Float.NEGATIVE_INFINITY){
            _totalLolDay = lolDay;
        }else{
            _totalLolDay +=lolDay;
        }
    }

    /**
     * Subtract the given number of day lol hours,
     * from the current number of day lol hours
     * @param lolDay
     */
    public void subtractLolDay(float lolDay){
        // A NEGATIVE_INFINITY argument is ignored, because subtracting it would turn the total
        // into +infinity.
        if(lolDay ==Float.NEGATIVE_INFINITY){
            return;
        }
        // Clamps at zero: 5 - 8 gives 0, not -3. The same rule applies to every subtract method
        // except subtractWSE.
        if((_totalLolDay-lolDay)<0){
            _totalLolDay = 0;
        }else{
            _totalLolDay -=lolDay;
        }
    }

    /**
     * Gets the current number of day lol hours.
     * @return
     */
    public float getLolDay(){
        return _totalLolDay;
    }

    /**
     * Adds the given number of hours for the night lol,
     * to the current number of night lol hours
     * @param lolNight
     */
    public void addLolNight(float lolNight){
        if(_totalLolNight==Float.NEGATIVE_INFINITY){
            _totalLolNight = lolNight;
        }else{
            _totalLolNight +=lolNight;
        }
    }

    /**
     * Subtract the given number of night lol hours,
     * from the current number of night lol hours
     * @param lolNight
     */
    public void subtractLolNight(float lolNight){
        if(lolNight ==Float.NEGATIVE_INFINITY){
            return;
        }
        if((_totalLolNight-lolNight)<0){
            _totalLolNight = 0;
        }else{
            _totalLolNight -=lolNight;
        }
    }

    public float getLolNight(){
        return _totalLolNight;
    }
    
    /**
     * Get the current content damage.
     * @return
     */
    public float getContentDamage(){
        return _contentDamage;
    }

    /**
     * A utility method to add to the content damage of this object.
     * @param contentDamage
     */
    public void addContentDamage(float contentDamage){
        if(_contentDamage==Float.NEGATIVE_INFINITY){
            _contentDamage=contentDamage;
        }else{
            _contentDamage+=contentDamage;
        }
    }

    public void addOtherDamage(float otherDamage){
        _otherDamage += otherDamage;
    }

    public float getOtherDamage(){
        return _otherDamage;
    }

    public void subtractOtherDamage(float otherDamage){
        _otherDamage = Math.max(0, _otherDamage - otherDamage);
    }

    /**
     * Unlike the other add methods, later car damage goes through sum, so a value that fails
     * RMAConst.isValidValue is not added.
     */
    public void addCarDamage(float carDamage){
        if(_carDamage == Float.NEGATIVE_INFINITY){
            _carDamage = carDamage;
        }else{
            _carDamage = sum(carDamage, _carDamage);
        }
    }

    /**
     * This method will subtract the given Content Damage from the 
     * current Content Damage of this class.
     * @param contentDamage - the value to subtract.
     */
    public  void subtractContentDamage(float contentDamage){
        if(contentDamage ==Float.NEGATIVE_INFINITY){
            return;
        }
        if((_contentDamage-contentDamage)<0){
            _contentDamage=0;
        }else{
            _contentDamage-=contentDamage;
        }
    }

    public  float getStructureDamage(){
        return _structureDamage;
    }

    public float getCarDamage(){
        return _carDamage;
    }


    public void addStructureDamage(float structureDamage){
        if(_structureDamage==Float.NEGATIVE_INFINITY){
            _structureDamage=structureDamage;
        }else{
            _structureDamage+=structureDamage;
        }
    }

    public void subtractStructureDamage(float structureDamage){
        if(structureDamage ==Float.NEGATIVE_INFINITY){
            return;
        }
        if((_structureDamage-structureDamage)<0){
            _structureDamage=0;
        }else{
            _structureDamage-=structureDamage;
        }
    }

    public void subtractCarDamage( float carDamage){
        if(carDamage ==Float.NEGATIVE_INFINITY){
            return;
        }
        if((_carDamage-carDamage)<0){
            _carDamage=0;
        }else{
            _carDamage-=carDamage;
        }
    }

    /**
     * Gets the WSE currently being tracked.
     * @return
     */
    public float getTotalWse(){
        return _totalWSE;
    }

    public void addWSE(float wse){
        if(_totalWSE==Float.NEGATIVE_INFINITY){
            _totalWSE=wse;
        }else{
            _totalWSE+=wse;
        }
    }


    public void subtractWSE(float wse){
        if(wse ==Float.NEGATIVE_INFINITY){
            return;
        }
        if((_totalWSE-wse)<0){
            _totalWSE=Float.NEGATIVE_INFINITY;
        }else{
            _totalWSE-=wse;
        }


    }

    /**
     * This copies the fields that are contained within the parameter into this
     * class appropriately.
     * @param dsObj
     */
    public void copyInto(DataStruct dsObj) {
        // Any other DataStruct is silently ignored. Only the nine accumulated fields are copied,
        // not the id or name.
        if (!(dsObj instanceof FiaRealizationOutput)) {
            return;
        }
        FiaRealizationOutput that = (FiaRealizationOutput) dsObj;
        
        this._carDamage = that.getCarDamage();
        this._structureDamage =that.getStructureDamage();
        this._contentDamage =that.getContentDamage();
        this._otherDamage = that.getOtherDamage();
        this._numYears= that.getNumberYears();
        this._timesWet = that.getNumberTimesWet();
        this._totalLolDay = that.getLolDay();
        this._totalLolNight = that.getLolNight();
        this._totalWSE =that.getTotalWse();
        
    }
    /**
     * Merges one record's totals into this one and marks this row modified so it gets written.
     */
    public void incrementDamage(FiaRealizationOutput structDmg) {
        
        this.addCarDamage(structDmg.getCarDamage());
        this.addStructureDamage(structDmg.getStructureDamage());
        this.addContentDamage(structDmg.getContentDamage());
        this.addOtherDamage(structDmg.getOtherDamage());
        this.addNumberYears(structDmg.getNumberYears());
        // Counts one wet occurrence per merged record, whatever times-wet count structDmg itself
        // carries.
        this.addNumberTimesWet();
        this.addLolDay(structDmg.getLolDay());
        this.addLolNight(structDmg.getLolNight());
        this.addWSE(structDmg.getTotalWse());
        setModified(true);
    }

    public void decrementDamage(FiaRealizationOutput structDmg) {
        this.subtractCarDamage(structDmg.getCarDamage());
        this.subtractStructureDamage(structDmg.getStructureDamage());
        this.subtractContentDamage(structDmg.getContentDamage());
        this.subtractOtherDamage(structDmg.getOtherDamage());
        this.subtractNumberYears(structDmg.getNumberYears());
        this.subtractNumberTimesWet();
        this.subtractLolDay(structDmg.getLolDay());
        this.subtractLolNight(structDmg.getLolNight());
        this.subtractWSE(structDmg.getTotalWse());
        setModified(true);
    }

    public double getDamageTotal(){
        // The three damages are added in float and only widened to double on return, so the result
        // has float precision.
        return _carDamage+_structureDamage+_contentDamage;
    }

    @Override
    public Object getFieldObject(Field field) {
        try {
            // Reflection reads the protected fields of this class directly; only on an access
            // failure does the superclass lookup run.
            return field.get(this);
        } catch (IllegalAccessException e) {
        }

        return super.getFieldObject(field);
    }

    /**
     * Set the given field to the indicated value.
     * @param field
     * @param value
     * @return True if successful, false otherwise.
     */
    @Override
    public boolean setFieldObject(Field field, Object value) {
        try {
            // If the field cannot be accessed or the value's type does not fit it, the superclass
            // setter is tried instead.
            field.set(this, value);
            return true;
        } catch (IllegalAccessException e) {
            return super.setFieldObject(field, value);
        } catch (IllegalArgumentException e) {
            return super.setFieldObject(field, value);
        }
    }
    /**
     * Determines if the data is equal to the data in the other specified
     * FiaRealizationOutput object
     *
     * @param that object to check against
     * @return true if they are equal, false if not or object is null
     */
    public boolean dataEquals(FiaRealizationOutput that) {
        if (that == null) {
            return false;
        }

        // Counts must match exactly. Damages and LOL totals may differ by up to 0.01, and the
        // total WSE by up to 0.1.
        return (
            _timesWet == that._timesWet &&
            RmaMath.equals(_structureDamage, that._structureDamage, 1e-2) &&
            RmaMath.equals(_contentDamage, that._contentDamage, 1e-2) &&
            RmaMath.equals(_carDamage, that._carDamage, 1e-2) &&
            RmaMath.equals(_totalWSE, that._totalWSE, 1e-1) &&
	    	_numYears == that._numYears &&
            RmaMath.equals(_totalLolDay, that._totalLolDay, 1e-2) &&
            RmaMath.equals(_totalLolNight, that._totalLolNight, 1e-2) 
            );

    }

}

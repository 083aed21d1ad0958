/*
 * Defines the set of value types used across the platform, each tied to a one-byte code and a
 * display name, and routes type-specific work to the matching primitive class. Lookups turn a code
 * or display name into a constant. Conversion, stream and XML reading, and default-value creation
 * switch on the constant and hand off to that primitive's static factory, with string-like types
 * falling through to the string primitive. The binary form is one type-code byte followed by the
 * primitive's own payload: the write methods produce it and the read methods consume it, so codes
 * must stay stable. Fixed lists and predicates say which types may serve as properties, fields,
 * parameters or results, and how types map to SQL, JDBC, alerts and value streams.
 */
package com.brilabex.types;

import com.brilabex.common.utils.EnhancedDataInputStream;
import com.brilabex.common.utils.EnhancedDataOutputStream;
import com.brilabex.common.utils.EntityImportOptions;
import com.brilabex.common.utils.FastByteArrayInputStream;
import com.brilabex.common.utils.FastByteArrayOutputStream;
import com.brilabex.common.utils.SerializationOptions;
import com.brilabex.common.utils.StringUtilities;
import com.brilabex.common.validation.ArgumentValidator;
import com.brilabex.metadata.annotations.BrilabexExtensionApiClass;
import com.brilabex.metadata.annotations.BrilabexExtensionApiMethod;
import com.brilabex.types.primitives.BlobPrimitive;
import com.brilabex.types.primitives.BooleanPrimitive;
import com.brilabex.types.primitives.DatetimePrimitive;
import com.brilabex.types.primitives.GUIDPrimitive;
import com.brilabex.types.primitives.IPrimitiveType;
import com.brilabex.types.primitives.ImagePrimitive;
import com.brilabex.types.primitives.InfoTablePrimitive;
import com.brilabex.types.primitives.IntegerPrimitive;
import com.brilabex.types.primitives.JSONPrimitive;
import com.brilabex.types.primitives.LocationPrimitive;
import com.brilabex.types.primitives.LongPrimitive;
import com.brilabex.types.primitives.NumberPrimitive;
import com.brilabex.types.primitives.PasswordPrimitive;
import com.brilabex.types.primitives.StringPrimitive;
import com.brilabex.types.primitives.TagCollectionPrimitive;
import com.brilabex.types.primitives.ThingCodePrimitive;
import com.brilabex.types.primitives.TimespanPrimitive;
import com.brilabex.types.primitives.VariantPrimitive;
import com.brilabex.types.primitives.Vec2Primitive;
import com.brilabex.types.primitives.Vec3Primitive;
import com.brilabex.types.primitives.Vec4Primitive;
import com.brilabex.types.primitives.XMLPrimitive;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * Each constant pairs a code with a display name. The code is the tag byte written ahead of every
 * serialized primitive, so existing codes must not change. fromCode returns the first constant
 * that matches, so a duplicated code would hide the later constant.
 */
@BrilabexExtensionApiClass(since = {6, 6})
public enum BaseTypes
{
    // The codes skip 19 and jump to 50, 99 and beyond. Because a Java byte tops out at 127, the
    // last three constants wrap into -128..-126; these stay distinct from NOTHING's -1.
    NOTHING((byte) -1, "Nothing"),
    STRING((byte) 0, "String"),
    NUMBER((byte) 1, "Number"),
    BOOLEAN((byte) 2, "Boolean"),
    DATETIME((byte) 3, "DateTime"),
    TIMESPAN((byte) 4, "Timespan"),
    INFOTABLE((byte) 5, "InfoTable"),
    LOCATION((byte) 6, "Location"),
    XML((byte) 7, "XML"),
    JSON((byte) 8, "JSON"),
    QUERY((byte) 9, "Query"),
    IMAGE((byte) 10, "Image"),
    HYPERLINK((byte) 11, "Hyperlink"),
    IMAGELINK((byte) 12, "ImageLink"),
    PASSWORD((byte) 13, "Password"),
    HTML((byte) 14, "HTML"),
    TEXT((byte) 15, "Text"),
    TAGS((byte) 16, "Tags"),
    SCHEDULE((byte) 17, "Schedule"),
    VARIANT((byte) 18, "Variant"),
    GUID((byte) 20, "GUID"),
    BLOB((byte) 21, "BLOB"),
    INTEGER( (byte) 22, "Integer"),
    LONG( (byte) 23, "Long"),
    PROPERTYNAME((byte) 50, "PropertyName"),
    SERVICENAME((byte) 51, "ServiceName"),
    EVENTNAME((byte) 52, "EventName"),
    THINGGROUPNAME((byte) 99, "ThingGroupName"),
    THINGNAME((byte) 100, "ThingName"),
    THINGSHAPENAME((byte) 101, "ThingShapeName"),
    THINGTEMPLATENAME((byte) 102, "ThingTemplateName"),
    DATASHAPENAME((byte) 104, "DataShapeName"),
    MASHUPNAME((byte) 105, "MashupName"),
    MENUNAME((byte) 106, "MenuName"),
    BASETYPENAME((byte) 107, "BaseTypeName"),
    USERNAME((byte) 108, "UserName"),
    GROUPNAME((byte) 109, "GroupName"),
    CATEGORYNAME((byte) 110, "CategoryName"),
    STATEDEFINITIONNAME((byte) 111, "StateDefinitionName"),
    STYLEDEFINITIONNAME((byte) 112, "StyleDefinitionName"),
    MODELTAGVOCABULARYNAME((byte) 113, "ModelTagVocabularyName"),
    DATATAGVOCABULARYNAME((byte) 114, "DataTagVocabularyName"),
    NETWORKNAME((byte) 115, "NetworkName"),
    MEDIAENTITYNAME((byte) 116, "MediaEntityName"),
    APPLICATIONKEYNAME((byte) 117, "ApplicationKeyName"),
    LOCALIZATIONTABLENAME((byte) 118, "LocalizationTableName"),
    ORGANIZATIONNAME((byte) 119, "OrganizationName"),
    DASHBOARDNAME((byte) 120, "DashboardName"),
    PERSISTENCEPROVIDERPACKAGENAME((byte) 121, "PersistenceProviderPackageName"),
    PERSISTENCEPROVIDERNAME((byte) 122, "PersistenceProviderName"),
    PROJECTNAME((byte) 123, "ProjectName"),
    VEC2((byte) 124, "Vec2"),
    VEC3((byte) 125, "Vec3"),
    VEC4((byte) 126, "Vec4"),
    THINGCODE((byte)127, "ThingCode"),
    NOTIFICATIONCONTENTNAME((byte)-128, "NotificationContentName"),
    NOTIFICATIONDEFINITIONNAME((byte)-127, "NotificationDefinitionName"),
    STYLETHEMENAME((byte)-126, "StyleThemeName");

    // Message prefix used by generateConversionException, giving text such as "Unable To Convert
    // From java.lang.String to NUMBER".
    private static final String CONVERSION_EXCEPTION = "Unable To Convert From ";
    
	// Tag byte used by the stream and byte-array serializers and by fromCode.
	private byte _code;
    // Mixed-case label matched by fromFriendlyName and returned by the alert and value-stream name
    // methods; it differs from name(), which is the upper-case constant name.
    private String _friendlyName;

    BaseTypes(byte code, String friendlyName)
    {
    	this._code = code;
    	this._friendlyName = friendlyName;
    }

    @BrilabexExtensionApiMethod(since = {6, 6})
    public byte code()
    {
    	return this._code;
    }
    
    @BrilabexExtensionApiMethod(since = {6, 6})
    public String friendlyName()
    {
    	return this._friendlyName;
    }

    // Linear scan over all constants that returns the first one whose code matches. A code with no
    // constant, for example 19, yields null rather than an exception, so callers must check for
    // null.
    @BrilabexExtensionApiMethod(since = {6, 6})
	public static BaseTypes fromCode(byte code) {
    	for (BaseTypes type : BaseTypes.values()) {
    		if (type.code() == code) return type;
    	}
    	return null;
    }

    // Case-insensitive scan, so "datetime" and "DATETIME" both give DATETIME. A null or unknown
    // name yields null, because equalsIgnoreCase(null) is false for every constant.
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static BaseTypes fromFriendlyName(String friendlyName) {
    	for (BaseTypes type : BaseTypes.values()) {
    		if (type.friendlyName().equalsIgnoreCase(friendlyName)) return type;
    	}
    	return null;
    }
    
    // Returns upper-case constant names such as "DATETIME" in declaration order, including NOTHING
    // and VARIANT. It does not return the mixed-case friendly names.
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static ArrayList<String> GetBaseTypeList() {
    	
    	ArrayList<String> allBaseTypes = new ArrayList<>();
    	
    	for (BaseTypes baseType : BaseTypes.values()) {
    		allBaseTypes.add(baseType.name());
    	}
    	
    	return allBaseTypes;
    }
    
   // Property types that can be indexed. The set is disjoint from UNINDEXABLE_PROPERTY_TYPES, and
   // the two together make up the property-type list. Being an EnumSet, it iterates in declaration
   // order rather than the order written here, and the wrapper makes any add or remove throw
   // UnsupportedOperationException.
   public final static Collection<BaseTypes> INDEXABLE_PROPERTY_TYPES = Collections.unmodifiableSet(EnumSet.of(
        STRING,
        NUMBER,
        INTEGER,
        LONG,
        BOOLEAN,
        DATETIME,
        THINGNAME,
        USERNAME,
        GROUPNAME,
        HYPERLINK,
        IMAGELINK,
        MASHUPNAME,
        MENUNAME,
        DASHBOARDNAME,
        TEXT,
        GUID,
        NOTIFICATIONCONTENTNAME,
        NOTIFICATIONDEFINITIONNAME,
        STYLETHEMENAME,
        THINGGROUPNAME
    ));
    
    // Property types that are allowed but not indexable. Types in neither set, such as TIMESPAN,
    // TAGS, SCHEDULE, VARIANT and NOTHING, are never offered as property types.
    public final static Collection<BaseTypes> UNINDEXABLE_PROPERTY_TYPES = Collections.unmodifiableSet(EnumSet.of(
            PASSWORD,
            INFOTABLE,
            LOCATION,
            IMAGE,
            XML,
            JSON,
            QUERY,
            HTML,
            BLOB,
            VEC2,
            VEC3,
            VEC4,
            THINGCODE
    ));
    
    // Lists the 20 indexable names first, then the 13 unindexable ones, with each group in
    // declaration order. The result therefore begins STRING, NUMBER, BOOLEAN, DATETIME, with
    // BOOLEAN ahead of INTEGER even though INTEGER is written first above.
    public static List<String> GetPropertyDefinitionBaseTypeList() {
        // Sized exactly to the 33 names, which works because the two sets share no member.
        final ArrayList<String> names = new ArrayList<>(INDEXABLE_PROPERTY_TYPES.size() + UNINDEXABLE_PROPERTY_TYPES.size());
        Consumer<BaseTypes> addName = t -> names.add(t.name());
        INDEXABLE_PROPERTY_TYPES.forEach(addName);
        UNINDEXABLE_PROPERTY_TYPES.forEach(addName);
        return names;    	
    }     
    
	// Field types include PASSWORD, SCHEDULE and TAGS but leave out NOTHING, VARIANT and TIMESPAN.
	// A new EnumSet is built on every call, so callers get a fresh, modifiable list.
	public static List<String> GetFieldDefinitionBaseTypeList() {

		Collection<BaseTypes>  allBaseTypes = EnumSet.of (STRING,
                            	    											PASSWORD,
                            	    											NUMBER,
                            	    											INTEGER,
                            	    											LONG,
                            	    											BOOLEAN,
                            	    											DATETIME,
                            	    											INFOTABLE,
                            	    											LOCATION,
                            	    											IMAGE,
                            	    											XML,
                            	    											JSON,
                            	    											QUERY,
                            	    											THINGNAME,
                            	    											USERNAME,
                            	    											GROUPNAME,
                            	    											THINGSHAPENAME,
                            	    											DATASHAPENAME,
                            	    											THINGTEMPLATENAME,
                            	    											HYPERLINK,
                            	    											IMAGELINK,
                            	    											MASHUPNAME,
                            	    											MENUNAME,
                            	    											DASHBOARDNAME,
                            	    											HTML,
                            	    											BASETYPENAME,
                            	    											TEXT,
                            	    											GUID,
                            	    											BLOB,
                            	    											SCHEDULE,
                            	    											TAGS,
                            	    											VEC2,
                            	    											VEC3,
                            	    											VEC4,
                            	    											THINGCODE,
                            	    											NOTIFICATIONCONTENTNAME,
                            	    											NOTIFICATIONDEFINITIONNAME,
                            	    											STYLETHEMENAME,
                            	    											THINGGROUPNAME
                            	    										);
        
		// Because the EnumSet streams in declaration order, the names come out in enum order
		// rather than in the order typed above.
		return allBaseTypes.stream().map(Enum::name).collect(Collectors.toList());
	}

	// Differs from the field list: this one adds PERSISTENCEPROVIDERNAME and PROJECTNAME and drops
	// PASSWORD and SCHEDULE.
	public static List<String> GetParameterDefinitionBaseTypeList() {

		Collection<BaseTypes>  allBaseTypes = EnumSet.of ( STRING,
                            	    											NUMBER,
                            	    											INTEGER,
                            	    											LONG,
                            	    											BOOLEAN,
                            	    											DATETIME,
                            	    											INFOTABLE,
                            	    											LOCATION,
                            	    											IMAGE,
                            	    											XML,
                            	    											JSON,
                            	    											QUERY,
                            	    											THINGNAME,
                            	    											USERNAME,
                            	    											GROUPNAME,
                            	    											PERSISTENCEPROVIDERNAME,
                            	    											THINGSHAPENAME,
                            	    											DATASHAPENAME,
                            	    											THINGTEMPLATENAME,
                            	    											HYPERLINK,
                            	    											IMAGELINK,
                            	    											MASHUPNAME,
                            	    											MENUNAME,
                            	    											DASHBOARDNAME,
                            	    											HTML,
                            	    											BASETYPENAME,
                            	    											TEXT,
                            	    											GUID,
                            	    											BLOB,
                            	    											TAGS,
                            	    											VEC2,
                            	    											VEC3,
                            	    											VEC4,
                            	    											THINGCODE,
                            	    											NOTIFICATIONCONTENTNAME,
                            	    											NOTIFICATIONDEFINITIONNAME,
                            	    											STYLETHEMENAME,
                            	    											THINGGROUPNAME,
                            	    											PROJECTNAME
                            	    										);
        
		return allBaseTypes.stream().map(Enum::name).collect(Collectors.toList());
	}

	// Result types are the only list here that includes NOTHING. Compared with the parameter list,
	// it lacks PERSISTENCEPROVIDERNAME and PROJECTNAME.
	public static List<String> GetResultTypeBaseTypeList() {

		Collection<BaseTypes>  allBaseTypes = EnumSet.of ( STRING,
                            	    											NUMBER,
                            	    											INTEGER,
                            	    											LONG,
                            	    											BOOLEAN,
                            	    											DATETIME,
                            	    											INFOTABLE,
                            	    											LOCATION,
                            	    											IMAGE,
                            	    											XML,
                            	    											JSON,
                            	    											QUERY,
                            	    											THINGNAME,
                            	    											USERNAME,
                            	    											GROUPNAME,
                            	    											THINGSHAPENAME,
                            	    											DATASHAPENAME,
                            	    											THINGTEMPLATENAME,
                            	    											HYPERLINK,
                            	    											IMAGELINK,
                            	    											MASHUPNAME,
                            	    											MENUNAME,
                            	    											DASHBOARDNAME,
                            	    											HTML,
                            	    											BASETYPENAME,
                            	    											TEXT,
                            	    											GUID,
                            	    											BLOB,
                            	    											TAGS,
                            	    											NOTHING,
                            	    											VEC2,
                            	    											VEC3,
                            	    											VEC4,
                            	    											THINGCODE,
                            	    											NOTIFICATIONCONTENTNAME,
                            	    											NOTIFICATIONDEFINITIONNAME,
                            	    											STYLETHEMENAME,
                            	    											THINGGROUPNAME
                            	    										);
        
		return allBaseTypes.stream().map(Enum::name).collect(Collectors.toList());
	}
    
    // Works on the upper-case constant name, not the friendly name. A null type throws
    // NullPointerException.
    public static String getCapitalizedName(BaseTypes type) {
    	return StringUtilities.toCapitalized(type.name());
    }
    
    // Only HYPERLINK and IMAGELINK count as links; a null argument simply returns false.
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static boolean isLinkType(BaseTypes type) {
    	return type == HYPERLINK || type == IMAGELINK;
    }

    // Maps a java.sql.Types code to the closest base type. Every code not listed, including CHAR,
    // VARCHAR, CLOB and vendor-specific codes, falls to STRING.
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static BaseTypes JDBCTypeToBaseType(int jdbcType)
    {
    	switch(jdbcType)
    	{
    		// BIGINT needs 64 bits, so it maps to LONG. The smaller integer widths below all fit
    		// INTEGER.
    		case Types.BIGINT:
    			return LONG;
    		case Types.INTEGER:
    		case Types.SMALLINT:
    		case Types.TINYINT:
    			return INTEGER;
    		case Types.BINARY:
    		case Types.BLOB:
    		case Types.LONGVARBINARY:
    		case Types.VARBINARY:
    			return BLOB;
    		case Types.BIT:
    		case Types.BOOLEAN:
    			return BOOLEAN;
    		// Date-only, time-only and zoned variants all collapse to DATETIME, so their
    		// distinctions are lost.
    		case Types.DATE:
    		case Types.TIME:
    		case Types.TIMESTAMP:
    		case Types.TIMESTAMP_WITH_TIMEZONE:
    		case Types.TIME_WITH_TIMEZONE:
    			return DATETIME;
    		// Exact decimals share NUMBER with the floating kinds; getSQLTypeName maps NUMBER back
    		// to "double".
    		case Types.DECIMAL:
    		case Types.NUMERIC:
    		case Types.DOUBLE:
    		case Types.FLOAT:
    		case Types.REAL:
    			return NUMBER;
    		default:
    			return STRING;
    	}
    }

    // Gives the SQL column type name used for a base type. Binary-like and table-like values
    // become "blob", structured text becomes "text", and the rest, including TIMESPAN, LOCATION,
    // the vectors and all name types, become "varchar". Switching on a null type throws
    // NullPointerException.
    public static String getSQLTypeName(BaseTypes baseType) {
    	
    	switch (baseType) {
    	case INTEGER: return "int";
    	case LONG: return "bigint";
    	case NUMBER: return "double";
    	case BOOLEAN: return "boolean";
    	case DATETIME: return "timestamp";
    	
    	case BLOB:
    	case IMAGE:
    	case INFOTABLE:
    	case VARIANT: return "blob";
    	
    	case JSON:
    	case XML:
    	case QUERY: return "text";
    	default: return "varchar";
    	}
    }
    
    // Builds a fresh default primitive for a type. For NUMBER, INTEGER, LONG, BOOLEAN and DATETIME
    // the default is zero, false or epoch millisecond 0, and isTrue reports false for each of
    // these.
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static IPrimitiveType GetDefault(BaseTypes coreTypeID)
    {
    	switch (coreTypeID)
    	{
    	case NUMBER:
    		return new NumberPrimitive(0d);
    	case INTEGER:
    		return (new IntegerPrimitive(0));
    	case LONG:
    		return (new LongPrimitive(0L));
    	case BOOLEAN:
    		return (new BooleanPrimitive(false));
    	case DATETIME:
    		return (new DatetimePrimitive(0L));
    	case IMAGE:
    		return (new ImagePrimitive());
    	case BLOB:
    		return (new BlobPrimitive());
    	case INFOTABLE:
    		return (new InfoTablePrimitive());
    	case VARIANT:
    		return (new VariantPrimitive());
    	// JSON and QUERY share one primitive class, as they do in conversion, reading and isTrue.
    	case JSON:
    	case QUERY:
    		return (new JSONPrimitive());
    	case XML:
    		return (new XMLPrimitive());
    	case TAGS:
    		return (new TagCollectionPrimitive());
    	case TIMESPAN:
    		return (new TimespanPrimitive()); 
    	case LOCATION:
    		return (new LocationPrimitive());
    	case PASSWORD:
    		return (new PasswordPrimitive()); 
    	case GUID:
    		// The default GUID is the string form of a UUID built from two zero longs, not a
    		// random value.
    		return (new GUIDPrimitive(new UUID(0L, 0L).toString())); 
    	case VEC3:
    		return (new Vec3Primitive());
    	case VEC2:
    		return (new Vec2Primitive());
    	case VEC4:
    		return (new Vec4Primitive());
    	case THINGCODE:
    		return (new ThingCodePrimitive());
    		
    	// NOTHING, STRING, TEXT, HTML, the link types, SCHEDULE and all name types get an empty
    	// string primitive.
    	default:
    		return (new StringPrimitive());
    			
    	}
    	
    }
    
    // The listed types keep their own friendly name, and every other type is reported as "String".
    // IMAGE is the one type treated differently from GetValueStreamTypeName.
    public static String GetAlertTypeName(BaseTypes coreTypeID) {
    	
		switch(coreTypeID) {
		
			case NUMBER:
			case INTEGER:
			case LONG:
			case BOOLEAN:
			case DATETIME:
			case INFOTABLE:
			case LOCATION:
			case VEC3:
			case VEC2:
			case VEC4:
			case THINGCODE:
				return coreTypeID.friendlyName();

			default:
				break;
		}
		
		return BaseTypes.STRING.friendlyName();
    }
    
    // Same mapping as GetAlertTypeName except that IMAGE keeps its own name here; so IMAGE gives
    // "Image" here but "String" for alerts.
    public static String GetValueStreamTypeName(BaseTypes coreTypeID) {
    	
		switch(coreTypeID) {
		
			case NUMBER:
			case INTEGER:
			case LONG:
			case BOOLEAN:
			case DATETIME:
			case IMAGE:
			case INFOTABLE:
			case LOCATION:
			case VEC3:
			case VEC2:
			case VEC4:
			case THINGCODE:
				return coreTypeID.friendlyName();

			default:
				break;
		}
		
		return BaseTypes.STRING.friendlyName();
    }
    
    // Decides truthiness per type, such as non-zero, non-empty or non-default. Any exception,
    // including a null value, a null payload or a primitive whose class does not match its
    // reported type, is caught and yields false.
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static boolean isTrue(IPrimitiveType value)
    {
    	try
    	{
    		switch(value.getBaseType())
    		{
    			// Timespans are never truthy, whatever their value.
    			case TIMESPAN:
    				return false;
    			case BOOLEAN:
    				return ((BooleanPrimitive)value).getValue();
                case DATETIME:
                    // Only epoch millisecond 0 is false, so the DATETIME default from GetDefault
                    // is false.
                    return (((DatetimePrimitive)value).getValue().getMillis() != 0);
    			case INFOTABLE:
    				return (((InfoTablePrimitive)value).getValue().getRowCount() > 0);
    			case JSON:
    			case QUERY:
    				return (((JSONPrimitive)value).getValue().length() > 0);
    			case INTEGER:
    				return (((IntegerPrimitive)value).getValue() == 0 ? false : true);
    			case IMAGE:
    				return (((ImagePrimitive)value).getValue().length > 0);
    			case BLOB:
    				return (((BlobPrimitive)value).getValue().length > 0);
    			case PASSWORD:
    				return (((PasswordPrimitive)value).getValue() != null && ((PasswordPrimitive)value).getValue().length() > 0 );
    			case LOCATION:
    				return !(((LocationPrimitive)value).getValue().isDefaultValue());
    			case LONG:
    				return (((LongPrimitive)value).getValue() == 0 ? false : true);
    			case NUMBER:
    				// NaN and zero are false. -0.0 also counts as zero because -0.0 == 0 holds,
    				// while 0.5 is true.
    				return !( ((NumberPrimitive)value).getValue().isNaN() ||  ((NumberPrimitive)value).getValue().doubleValue() == 0 );
                case GUID:
                    return (((GUIDPrimitive)value).getValue() != null && ((GUIDPrimitive)value).getValue().length() > 0 );
    			case XML:
    				// An XML value is true only when its document has a root element.
    				return (((XMLPrimitive)value).getValue().getDocumentElement() != null);
    			case TEXT:
    			case HTML:
    			case HYPERLINK:
    			case IMAGELINK:
    				return (((StringPrimitive)value).getValue() != null && ((StringPrimitive)value).getValue().length() > 0);
    			case VARIANT:
    				return (((VariantPrimitive)value).getValue() != null);
    			case TAGS:
    				return (((TagCollectionPrimitive)value).getValue().size() > 0);
    			case VEC2:
    				return !(((Vec2Primitive) value).getValue().isDefaultValue());
    			case VEC3:
    				return !(((Vec3Primitive) value).getValue().isDefaultValue());
    			case VEC4:
    				return !(((Vec4Primitive) value).getValue().isDefaultValue());
    			case THINGCODE:
    				return !(((ThingCodePrimitive) value).getValue().isDefaultValue());
    			
    			default:
    				// STRING, the name types, SCHEDULE and NOTHING arrive here. They are read as
    				// string primitives, and if the cast fails the catch returns false.
    				return (((StringPrimitive)value).getValue() != null && ((StringPrimitive)value).getValue().length() > 0);
    		}
    	}
    	catch (Exception eParse)
    	{
    		return false;
    	}
    }
       
    // Parses a Generic Java Object Into TW
	@BrilabexExtensionApiMethod(since = {6, 6})
	public static Object ConvertToObject(Object data, BaseTypes coreTypeID) throws Exception
	{
		// A null input short-circuits before conversion and returns null.
		if (data == null) {
			return null;
		}
		// Errors from the conversion propagate to the caller. Only a null primitive from a factory
		// leads to the null return below.
		IPrimitiveType value = BaseTypes.ConvertToPrimitive(data, coreTypeID);
		if (value != null) {
			return value.getValue();
		}
		return null;
	}
	
	// Returns false for the listed structured, numeric, binary and secret types, and true for
	// everything else: STRING, TEXT, HTML, the link types, SCHEDULE, all name types and also
	// NOTHING.
	@BrilabexExtensionApiMethod(since = {6, 6})
	public static boolean isStringBaseType(BaseTypes baseType)
	{
		switch(baseType)
		{
		case NUMBER:
		case INTEGER:
		case LONG:
		case BOOLEAN:
		case DATETIME:
		case IMAGE:
		case BLOB:
		case INFOTABLE:
		case VARIANT:
		case JSON:
		case QUERY:
		case XML:
		case TAGS:
		case TIMESPAN:
		case LOCATION:
		case PASSWORD:
		case VEC3:
		case VEC2:
		case VEC4:
		case THINGCODE:
			return false;
		default: return true;
		}
	}
	
	// BOOLEAN counts as numeric alongside NUMBER, INTEGER and LONG.
	@BrilabexExtensionApiMethod(since = {6, 6})
	public static boolean isNumericBaseType(BaseTypes baseType)
	{
		switch(baseType) {
		case NUMBER:
		case INTEGER:
		case LONG:
		case BOOLEAN:
			return true;
		default: return false;
		}
	}
	
	// Types are compatible when they are equal or when both are string-like. So THINGNAME and
	// STRING match, while INTEGER and LONG do not, since neither is string-like.
	@BrilabexExtensionApiMethod(since = {6, 6})
	public static boolean areCompatible(BaseTypes t1, BaseTypes t2)
	{
		if(t1 == t2)
    	{
    		return true;
    	}
		if(BaseTypes.isStringBaseType(t1) && BaseTypes.isStringBaseType(t2))
    	{
    		return true;
    	}
		return false;
	}
    
    // Uses a default SerializationOptions, so any mode-specific behavior in the factories does not
    // apply.
    @BrilabexExtensionApiMethod(since = {6, 6})
    public static IPrimitiveType ConvertToPrimitive(Object data, BaseTypes coreTypeID) throws Exception {
    	return ConvertToPrimitive(data, coreTypeID, new SerializationOptions());
    }
    
    // Import conversion: the options tell whether passwords come as plain (universal) text or need migrating.
    public static IPrimitiveType ConvertToPrimitiveForImport(Object data, BaseTypes coreTypeID, EntityImportOptions options) throws Exception {
    	// Runs the general conversion with options built in IMPORT mode; a null options argument
    	// throws NullPointerException.
    	return ConvertToPrimitive(data, coreTypeID, options.toSerializationOptions(SerializationOptions.ModeOption.IMPORT));
    }
    
	// Adds the property name, and the tag name when it is not blank, to the conversion error. An
	// example is "Unable To Convert From java.lang.String to NUMBER For Property : temp and Tag :
	// t1".
	public static IPrimitiveType ConvertToPrimitive(Object data, BaseTypes coreTypeID, String propName, String tagName) throws Exception
	{
		IPrimitiveType convertedType = null;
		
		try
		{
			convertedType = ConvertToPrimitive(data, coreTypeID, new SerializationOptions());
		} catch (Exception eParse){
			StringBuilder exMsg = new StringBuilder(eParse.getMessage());
			
			exMsg.append(" For Property : " + propName);
			
			if(StringUtilities.isNotBlank(tagName))
				exMsg.append(" and Tag : " + tagName );
			
			// Only the message text is carried over; the original exception is not attached as a
			// cause, so its stack trace is lost.
			throw new Exception( exMsg.toString() );
		}
		
		return convertedType;
	}
	
    // Parses a Generic Object Into TW
	public static IPrimitiveType ConvertToPrimitive(Object data, BaseTypes coreTypeID, SerializationOptions options) throws Exception
	{
		// If item is already the proper primitive, return it
		if (data == null) return null;
		// A primitive that already has the target type is returned as the same instance, not a
		// copy, so callers share it.
		if (data instanceof IPrimitiveType) {
			if (((IPrimitiveType) data).getBaseType() == coreTypeID) {
				return (IPrimitiveType)data;
			}
			// Try to cast the value and return a new primitive if possible
			data = ((IPrimitiveType) data).getValue();
			// Also a primitive
			if (data instanceof IPrimitiveType) {
				// Handles one more layer of wrapping, for a primitive whose value is itself a
				// primitive. Deeper nesting passes through to the factory as a primitive object.
				if (((IPrimitiveType) data).getBaseType() == coreTypeID) {
					return (IPrimitiveType)data;
				}
				data = ((IPrimitiveType) data).getValue();
			}
		}
		
		// By this point data holds at most two levels of unwrapping. The factory receives the raw
		// payload, not the original wrapper.
		try
		{
			switch(coreTypeID)
			{
			case NUMBER:
				return NumberPrimitive.convertFromObject(data, options);
			case INTEGER:
				return IntegerPrimitive.convertFromObject(data, options);
			case LONG:
				return LongPrimitive.convertFromObject(data, options);
			case BOOLEAN:
				return BooleanPrimitive.convertFromObject(data, options);
			case DATETIME:
				return DatetimePrimitive.convertFromObject(data, options);
			case IMAGE:
				return ImagePrimitive.convertFromObject(data, options);
			case BLOB:
				return BlobPrimitive.convertFromObject(data, options);
			case INFOTABLE:
				return InfoTablePrimitive.convertFromObject(data, options);
			case VARIANT:
				return VariantPrimitive.convertFromObject(data, options);
			case JSON:
			case QUERY:
				return JSONPrimitive.convertFromObject(data, options);
			case XML:
				return XMLPrimitive.convertFromObject(data, options);
			case TAGS:
				return TagCollectionPrimitive.convertFromObject(data, options);
			case TIMESPAN:
				return TimespanPrimitive.convertFromObject(data, options); 
			case LOCATION:
				return LocationPrimitive.convertFromObject(data, options);
			case PASSWORD:
				return PasswordPrimitive.convertFromObject(data, options); 
			case GUID:
				return GUIDPrimitive.convertFromObject(data, options); 
			case VEC3:
				return Vec3Primitive.convertFromObject(data, options);
			case VEC2:
				return Vec2Primitive.convertFromObject(data, options);
			case VEC4:
				return Vec4Primitive.convertFromObject(data, options);
			case THINGCODE:
				return ThingCodePrimitive.convertFromObject(data, options);
			// STRING, TEXT, HTML, the link types, SCHEDULE, NOTHING and all name types are
			// converted as plain strings.
			default:
				return StringPrimitive.convertFromObject(data, options);
			}
		}
		catch (Exception eParse)
		{
			// Replaces any factory error with a uniform message naming the class of the unwrapped
			// data and the target type. generateConversionException always throws, so the caller
			// sees that exception.
			generateConversionException(data,coreTypeID);
			return null;
		}
	}

	// Reads with default options. It is kept only as a deprecated shortcut.
	@Deprecated
	public static IPrimitiveType ReadPrimitiveFromStream(EnhancedDataInputStream dis) throws Exception {
		return ReadPrimitiveFromStream(dis, new SerializationOptions());
	}
	
	// Reads the one-byte type tag written by WritePrimitiveToStream, then lets the matching
	// primitive read its own payload, so the byte order must match the writer's exactly.
	public static IPrimitiveType ReadPrimitiveFromStream(EnhancedDataInputStream dis, SerializationOptions options) throws Exception {
		try {
			byte baseTypeCode = dis.readByte();
			// An unknown tag gives null here, and switching on null throws. The catch below
			// reports that as the generic read error.
			BaseTypes baseType = fromCode(baseTypeCode);
			switch(baseType) {
			case NUMBER:
				return NumberPrimitive.readFromStream(dis, options);
			case INTEGER:
				return IntegerPrimitive.readFromStream(dis, options);
			case LONG:
				return LongPrimitive.readFromStream(dis, options);
			case BOOLEAN:
				return BooleanPrimitive.readFromStream(dis, options);
			case DATETIME:
				return DatetimePrimitive.readFromStream(dis, options);
			case IMAGE:
				return ImagePrimitive.readFromStream(dis, options);
			case BLOB:
				return BlobPrimitive.readFromStream(dis, options);
			case INFOTABLE:
				return InfoTablePrimitive.readFromStream(dis, options);
			case VARIANT:
				return VariantPrimitive.readFromStream(dis, options);
			case JSON:
			case QUERY:
				return JSONPrimitive.readFromStream(dis, options);
			case XML:
				return XMLPrimitive.readFromStream(dis, options);
			case TAGS:
				return TagCollectionPrimitive.readFromStream(dis, options);
			case TIMESPAN:
				return TimespanPrimitive.readFromStream(dis, options);
			case LOCATION:
				return LocationPrimitive.readFromStream(dis, options);
			case PASSWORD:
				return PasswordPrimitive.readFromStream(dis, options);
			case GUID:
				return GUIDPrimitive.readFromStream(dis, options);
			case VEC3:
				return Vec3Primitive.readFromStream(dis, options);
			case VEC2:
				return Vec2Primitive.readFromStream(dis, options);
			case VEC4:
				return Vec4Primitive.readFromStream(dis, options);
			case THINGCODE:
				return ThingCodePrimitive.readFromStream(dis, options);
			// The NOTHING tag -1 has no payload; null is returned and no further bytes are
			// consumed.
			case NOTHING:
				return null;
			default:
				return StringPrimitive.readFromStream(dis, options);
			}
		} catch (Exception eParse) {
			// The exception is rewrapped with its message only, so its type and stack trace are
			// not kept.
			throw new Exception("Unable to read primitive value from stream : " + eParse.getMessage());
		}
	}

	// Writes the base type's code byte and then the value's own payload. This is the layout that
	// ReadPrimitiveFromStream expects.
	public static final void WritePrimitiveToStream(EnhancedDataOutputStream dos, IPrimitiveType<?,?> value, SerializationOptions options) throws Exception {
		// All three arguments are checked before any byte is written, so a bad argument leaves the
		// stream untouched.
		ArgumentValidator.validateNotNull(dos, "Argument [dos] can not be null.");
		ArgumentValidator.validateNotNull(value, "Argument [value] can not be null.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		dos.writeByte(value.getBaseType().code());
		value.writeToStream(dos, options);
	}
   
	// Same dispatch as object conversion but from an XML element. A failure message names the
	// element's implementation class as the source type.
	public static IPrimitiveType ConvertXMLToPrimitive(Element data, BaseTypes coreTypeID, SerializationOptions options) throws Exception {
		
		try
		{
			switch(coreTypeID)
			{
			case NUMBER:
				return NumberPrimitive.convertFromXML(data, options);
			case INTEGER:
				return IntegerPrimitive.convertFromXML(data, options);
			case LONG:
				return LongPrimitive.convertFromXML(data, options);
			case BOOLEAN:
				return BooleanPrimitive.convertFromXML(data, options);
			case DATETIME:
				return DatetimePrimitive.convertFromXML(data, options);
			case IMAGE:
				return ImagePrimitive.convertFromXML(data, options);
			case BLOB:
				return BlobPrimitive.convertFromXML(data, options);
			case INFOTABLE:
				return InfoTablePrimitive.convertFromXML(data, options);
			case VARIANT:
				return VariantPrimitive.convertFromXML(data, options);
			case JSON:
			case QUERY:
				return JSONPrimitive.convertFromXML(data, options);
			case XML:
				return XMLPrimitive.convertFromXML(data, options);
			case TAGS:
				return TagCollectionPrimitive.convertFromXML(data, options);
			case TIMESPAN:
				return TimespanPrimitive.convertFromXML(data, options);
			case LOCATION:
				return LocationPrimitive.convertFromXML(data, options);
			case PASSWORD:
				return PasswordPrimitive.convertFromXML(data, options); 
			case GUID:
				return GUIDPrimitive.convertFromXML(data, options);
			case VEC3:
				return Vec3Primitive.convertFromXML(data, options);
			case VEC2:
				return Vec2Primitive.convertFromXML(data, options);
			case VEC4:
				return Vec4Primitive.convertFromXML(data, options);
			case THINGCODE:
				return ThingCodePrimitive.convertFromXML(data, options);
			default:
				return StringPrimitive.convertFromXML(data, options);
			}
		}
		catch (Exception eParse)
		{
			generateConversionException(data,coreTypeID);
			return null;
		}
	}

	// Reads with default options. It is kept only as a deprecated shortcut.
	@Deprecated
	public static IPrimitiveType ReadPrimitiveFromByteArray(byte[] bytes) throws Exception {
		return ReadPrimitiveFromByteArray(bytes, new SerializationOptions());
	}
	
	// Wraps the bytes in a stream that the try-with-resources closes and decodes exactly one
	// primitive from the start, ignoring any trailing bytes.
	public static IPrimitiveType ReadPrimitiveFromByteArray(byte[] bytes, SerializationOptions options) throws Exception {
		try {
			try(EnhancedDataInputStream dis = new EnhancedDataInputStream(new FastByteArrayInputStream(bytes))){
				return ReadPrimitiveFromStream(dis, options);
			}
		} catch (Exception eParse) {
			// Errors from ReadPrimitiveFromStream already carry this prefix, so the final message
			// shows it twice.
			throw new Exception("Unable to read primitive value from stream : " + eParse.getMessage());
		}
	}

	// Produces the same tag-then-payload layout as WritePrimitiveToStream, so the output can be
	// fed straight to ReadPrimitiveFromByteArray.
	public static final byte[] WritePrimitiveToByteArray(IPrimitiveType<?,?> value, SerializationOptions options) throws Exception {
		ArgumentValidator.validateNotNull(value, "Argument [value] can not be null.");
		ArgumentValidator.validateNotNull(options, "Argument [options] can not be null.");
		FastByteArrayOutputStream bos = new FastByteArrayOutputStream();
		EnhancedDataOutputStream dos = new EnhancedDataOutputStream(bos);
		dos.writeByte(value.getBaseType().code());
		value.writeToStream(dos, options);
		return bos.toByteArray();
	}

	// Always throws and never returns normally. The message is the prefix, the data's class name,
	// " to ", then the constant name.
	public static void generateConversionException(Object data,BaseTypes baseType) throws Exception
	{
		StringBuilder sbMessage = new StringBuilder(CONVERSION_EXCEPTION);
		
		sbMessage.append(data.getClass().getName());
		sbMessage.append(" to ");
		sbMessage.append(baseType.name());
		
		throw new Exception(sbMessage.toString());
	}
	
	// Only IMAGE, BLOB and PASSWORD are excluded from full-text search; every other type,
	// including INFOTABLE and the name types, returns true.
	@BrilabexExtensionApiMethod(since = {6, 6})
	public static boolean supportsFullTextSearch(BaseTypes baseType) {
		switch (baseType) {
		case IMAGE:
		case BLOB:
		case PASSWORD: return false;
		default: return true;
		}
	}

}

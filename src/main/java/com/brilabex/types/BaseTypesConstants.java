/*
 * Holds the string names that identify each base type, from primitives such as String and Number
 * through name-reference types to vector types. Every member is a public static final String
 * initialised with a literal, so each is a compile-time constant that Java inlines into the
 * classes that read it. Changing a value therefore reaches those classes only after they are
 * recompiled. The class has no logic or state, and the members are grouped only by the comment
 * blocks between them.
 */
package com.brilabex.types;

/***
 * Contains constants representing the various base types.
 * 
 */
public class BaseTypesConstants {

	/***************************************************************
	 *	Constants for implemented primitives and our complex types
	 ***************************************************************/
	/*** Base Type - Nothing ***/
	public static final String NOTHING = "Nothing"; 
	
	/*** Base Type - String ***/
	public static final String STRING = "String";
	
	/*** Base Type - Number ***/
	public static final String NUMBER = "Number";
	
	/*** Base Type - Boolean ***/
	public static final String BOOLEAN= "Boolean";

	/*** Base Type - DateTime ***/
	public static final String DATETIME = "DateTime";
	
	/*** Base Type - Timespan ***/
	public static final String TIMESPAN = "Timespan";
	
	/*** Base Type - InfoTable ***/
	public static final String INFOTABLE = "InfoTable";	
	
	/** Base Type - Location **/
	public static final String LOCATION = "Location";
	
	/**
	 * The constant name and its value can differ in case, for example IMAGELINK holds "ImageLink"
	 * while GUID holds "GUID", so code that needs the type string should use the constant's value
	 * rather than the field name.
	 */
	public static final String XML = "XML";
	public static final String JSON = "JSON";
	public static final String QUERY = "Query";
	public static final String IMAGE = "Image";
	public static final String HYPERLINK = "Hyperlink";
	public static final String IMAGELINK = "ImageLink";
	public static final String PASSWORD = "Password";
	public static final String HTML = "HTML";
	public static final String TEXT = "Text";
	public static final String TAGS = "Tags";	
	public static final String SCHEDULE = "Schedule";	
	public static final String VARIANT = "Variant";
	public static final String GUID = "GUID";
	public static final String BLOB = "BLOB";	
	/**
	 * Integer and Long have type names of their own, separate from NUMBER.
	 */
	public static final String INTEGER = "Integer";
	public static final String LONG = "Long";
	/**
	 * These three name types sit in the base-type list, ahead of the group of common type names
	 * that follows.
	 */
	public static final String PROPERTYNAME = "PropertyName";
	public static final String SERVICENAME  = "ServiceName";
	public static final String EVENTNAME = "EventName";

	/*** Common Type Names ***/	
	public static final String THINGNAME = "ThingName";
	/**
	 * Each common type name ends in Name, and its value is the field name in camel case; for
	 * example, THINGSHAPENAME holds "ThingShapeName".
	 */
	public static final String THINGSHAPENAME = "ThingShapeName";
	public static final String THINGTEMPLATENAME = "ThingTemplateName";
	public static final String DATASHAPENAME = "DataShapeName";
	public static final String MASHUPNAME = "MashupName";
	public static final String MENUNAME = "MenuName";
	public static final String BASETYPENAME  = "BaseTypeName";
	public static final String USERNAME  = "UserName";
	public static final String GROUPNAME  = "GroupName";
	public static final String CATEGORYNAME  = "CategoryName";
	public static final String STATEDEFINITIONNAME  = "StateDefinitionName";
	public static final String STYLEDEFINITIONNAME = "StyleDefinitionName";
	public static final String STYLETHEMENAME = "StyleThemeName";
	public static final String MODELTAGVOCABULARYNAME = "ModelTagVocabularyName";
	public static final String DATATAGVOCABULARYNAME = "DataTagVocabularyName";
	public static final String NETWORKNAME = "NetworkName";
	public static final String MEDIAENTITYNAME = "MediaEntityName";
	public static final String APPLICATIONKEYNAME = "ApplicationKeyName";
	public static final String LOCALIZATIONTABLENAME = "LocalizationTableName";
	public static final String ORGANIZATIONNAME = "OrganizationName";
	public static final String DASHBOARDNAME = "DashboardName";
	public static final String PERSISTENCEPROVIDERPACKAGENAME = "PersistenceProviderPackageName";
	public static final String PERSISTENCEPROVIDERNAME = "PersistenceProviderName";
	public static final String PROJECTNAME = "ProjectName";
	
	/*** Vector types ***/
	public static final String VEC2  = "Vec2";
	/**
	 * The values keep mixed case, "Vec2" through "Vec4", while the field names are upper case.
	 */
	public static final String VEC3  = "Vec3";
	public static final String VEC4  = "Vec4";
	
	/*** Thing Code ***/
	public static final String THINGCODE  = "ThingCode";
	/**
	 * These follow the Thing Code heading but are name types like the common ones above; their
	 * place in the file does not change their values.
	 */
	public static final String NOTIFICATIONCONTENTNAME  = "NotificationContentName";
	public static final String NOTIFICATIONDEFINITIONNAME  = "NotificationDefinitionName";
	public static final String THINGGROUPNAME  = "ThingGroupName";
	
}

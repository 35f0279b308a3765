/*
 * Describes the application configuration XML vocabulary as element handlers and turns each
 * document into beans. Leaf elements such as acl, category and sort-priority become String atoms,
 * while applications, application, destination-page, query-parameter and property become bean
 * instances whose child elements and attributes are copied into named properties.
 * ApplicationConfigurationManager parses every configured file through the shared SINGLETON and
 * casts the result to ApplicationsElem, so the applications element is expected as the root of
 * each file.
 */
package atg.remote.controlcenter.service;

import atg.remote.controlcenter.service.beans.ApplicationElem;
import atg.remote.controlcenter.service.beans.ApplicationsElem;
import atg.remote.controlcenter.service.beans.DestinationPageElem;
import atg.remote.controlcenter.service.beans.PropertyElem;
import atg.remote.controlcenter.service.beans.QueryParameterElem;
import atg.xml.beans.ApplicationAttributeToProperty;
import atg.xml.beans.ApplicationElemToProperty;
import atg.xml.beans.AttributeToProperty;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

public class ApplicationConfigurationTagProcessor extends ElemHandlerTagProcessor {
  //-------------------------------------
  // constants
  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION = "$Id: //product/BCC/version/11.2/src/classes/atg/remote/controlcenter/service/ApplicationConfigurationTagProcessor.java#4 $$Change: 1179550 $";

  /**
   * Created once when the class loads and reused for every file parse in
   * ApplicationConfigurationManager.initializeApplications.
   */
  public static final ApplicationConfigurationTagProcessor SINGLETON = new ApplicationConfigurationTagProcessor();

  public ApplicationConfigurationTagProcessor(){
      // The handler table is built freshly for each instance and handed to
      // ElemHandlerTagProcessor, which uses it to process the tags it meets.
      super(createElemHandlers());
  }

  /**
   * Each element named in an ElemToProperty needs its own handler in this array: leaf names appear
   * as ElemToAtom and nested ones as ElemToBean. Repeated children feed plural properties, for
   * example every application element into applications and every property element into
   * properties.
   */
  static ElemHandler[] createElemHandlers(){
    try {
      return new ElemHandler[]
      {
        new ElemToAtom("resource-bundle", String.class),
        new ElemToAtom("display-name-resource", String.class),
        new ElemToAtom("display-name",String.class),
        new ElemToAtom("url", String.class),
        new ElemToAtom("class-name", String.class),
        new ElemToAtom("acl", String.class),
        new ElemToAtom("sort-priority", String.class),
        new ElemToAtom("category", String.class),
        new ElemToAtom("initializer", String.class),  
        new ElemToAtom("configuration", String.class),
        
        
        new ElemToBean("applications", ApplicationsElem.class, new ElemToProperty[]
                 { 
                   new ElemToProperty("application","applications"),
                 }),
        new ElemToBean("application", ApplicationElem.class, new ElemToProperty[]{
                  new ElemToProperty("resource-bundle", "resourceBundle"),
                  new ElemToProperty("display-name-resource", "displayNameResource"),
                  new ElemToProperty("display-name", "displayName"),
                  new ElemToProperty("class-name", "className"),
                  new ElemToProperty("destination-page", "destinationPage"),
                  new ElemToProperty("acl", "acl"),
                  new ElemToProperty("initializer", "initializer"),
                  new ElemToProperty("property", "properties"),
                  new ElemToProperty("sort-priority","sortPriority"),
                  new ElemToProperty("category", "category"),
                  new ElemToProperty("configuration", "configuration"),
                }, new AttributeToProperty[]{
                  new AttributeToProperty("id", "id"),
                  new ApplicationAttributeToProperty("display", "display"),
                  new ApplicationAttributeToProperty("enabled", "enabled"),
        }),
        new ElemToBean("destination-page", DestinationPageElem.class, new ElemToProperty[]{
                  new ApplicationElemToProperty("url", "url"),
                  new ElemToProperty("query-parameter", "queryParameters")
        }),
        new ElemToBean("query-parameter", QueryParameterElem.class, new ElemToProperty[]{},
            new AttributeToProperty[]{
                new AttributeToProperty("key", "key"),
                new AttributeToProperty("value", "value")
        }),
        new ElemToBean("property", PropertyElem.class, new ElemToProperty[]{},
            new AttributeToProperty[]{
                new AttributeToProperty("name", "name"),
                new AttributeToProperty("value", "value")
        })
      };
    }catch (IntrospectionException ie) {
             // Introspection of a mapped bean class failed, so the trace is printed and execution
             // falls through to the null return below.
             ie.printStackTrace();
    }
    // Only reached after the exception above, so the superclass constructor then receives null
    // instead of a handler array.
    return null;
  }
}

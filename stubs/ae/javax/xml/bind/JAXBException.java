// Stand-in for ae.javax.xml.bind.JAXBException, the checked exception of the Android JAXB port
// (no registry serves it); ConvertationProcessor declares it.
package ae.javax.xml.bind;

public class JAXBException extends Exception {
}

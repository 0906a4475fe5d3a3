/*
 * Supplies, for each classification model type, a Comparator that orders objects of that type.
 * Each comparator is built on first request, stored in a field and returned again on later calls.
 * Most comparators compare values one after another and return the first nonzero difference. Where
 * a compared value is checked for null, null sorts before non-null. Shared helpers do the common
 * work: the name comparator orders referenced named objects, the index comparator orders by index,
 * and stringCompare orders nullable strings. The composite flavor cases all use one generic
 * comparator that walks a fixed feature list.
 */
package com.cisco.scasbb.backend.classification.util;

import com.cisco.scasbb.backend.classification.ClassificationPackage;
import com.cisco.scasbb.backend.classification.ContentCategory;
import com.cisco.scasbb.backend.classification.ContentCategoryFlavorItem;
import com.cisco.scasbb.backend.classification.FlavorItem;
import com.cisco.scasbb.backend.classification.HTTPRefererFlavorItem;
import com.cisco.scasbb.backend.classification.HostNameFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.HttpCookiesFlavorItem;
import com.cisco.scasbb.backend.classification.HttpUrlFlavorItem;
import com.cisco.scasbb.backend.classification.IndexedObject;
import com.cisco.scasbb.backend.classification.ProtocolElement;
import com.cisco.scasbb.backend.classification.RtspCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.SipCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.SmtpCompositeFlavorItem;
import com.cisco.scasbb.backend.classification.TosFlavorItem;
import com.cisco.scasbb.backend.classification.UserAgentFlavorItem;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.NamedObject;
import com.lorsaza.apps.framework.commons.PortRange;

import java.math.BigInteger;
import java.util.Comparator;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Switch over the classification model that returns, for each model class, a {@link Comparator} for objects of that
 * class. The comparators are created lazily and cached.
 */

public class ComparatorSwitch extends ClassificationSwitch {
    /**
     * Shared instance of the switch.
     */
    public static ComparatorSwitch INSTANCE = new ComparatorSwitch();

    /**
     * Built by getNamedObjectComaprator on first call, then reused by the protocol element and
     * service element comparators for their named references.
     */
    protected Comparator namedObjectComparator;

    /**
     * Built by getIndexedObjectComparator; the composite flavor item comparators also apply it to
     * every feature value they compare.
     */
    protected Comparator indexedObjectComparator;

    protected Comparator protocolElementComparator;

    protected Comparator zoneItemComparator;

    protected Comparator serviceElementComparator;

    /**
     * Each field below caches the comparator of one flavor item type, so repeated requests return
     * one shared instance.
     */
    private Comparator contentCategoryFlavorItemComparator;

    private Comparator userAgentFlavorItemComparator;

    private Comparator hostNameFlavorItemComparator;

    private Comparator httpCompositeFlavorItemComparator;

    private Comparator rtspCompositeFlavorItemComparator;

    private Comparator sipCompositeFlavorItemComparator;

    /**
     * Holds the SMTP composite comparator built from the single host name feature.
     */
    private Object smtpCompositeFlavorItemComparator;

    private Comparator httpUrlFlavorItemComparator;

    private Comparator tosFlavorItemComparator;

    private Comparator httpCookieItemComparator;

    private Comparator httpRefererItemComparator;

    /**
     * Orders by name. A null object and an object with a null name count as equal to each other
     * and sort before any named object. Two real names compare with String.compareTo, so a name a
     * against a name b gives a negative result.
     */
    private Comparator getNamedObjectComaprator() {
        if (namedObjectComparator == null) {
            namedObjectComparator = new Comparator() {

                public int compare(Object arg0, Object arg1) {
                    if (arg0 == null || ((NamedObject) arg0).getName() == null) {
                        if (arg1 == null || ((NamedObject) arg1).getName() == null)
                            return 0;
                        return -1;
                    }
                    if (arg1 == null || ((NamedObject) arg1).getName() == null) {
                        return 1;
                    }
                    // Both names are known non-null here, so compareTo is never given null.
                    return ((NamedObject) arg0).getName().compareTo(((NamedObject) arg1).getName());
                }

            };
        }
        return namedObjectComparator;
    }

    /**
     * Orders by index with null first. Two non-null objects return the difference of their
     * indexes, so indexes 3 and 7 give -4 and the first sorts earlier.
     */
    private Comparator getIndexedObjectComparator() {
        if (indexedObjectComparator == null) {
            indexedObjectComparator = new Comparator() {

                public int compare(Object arg0, Object arg1) {
                    if (arg0 == null) {
                        if (arg1 == null)
                            return 0;
                        return -1;
                    }
                    if (arg1 == null) {
                        return 1;
                    }
                    return ((IndexedObject) arg0).getIndex() - ((IndexedObject) arg1).getIndex();
                }

            };
        }
        return indexedObjectComparator;
    }

    /**
     * Returns the comparator for '<em>Indexed Object</em>' objects, ordering them by index.
     */
    @Override
    public Object caseIndexedObject(IndexedObject object) {
        // The object argument only selects this case. Every call returns the same cached
        // comparator.
        return getIndexedObjectComparator();
    }

    /**
     * Returns the comparator for '<em>Named Object</em>' objects, ordering them by name.
     */
    @Override
    public Object caseNamedObject(NamedObject object) {
        return getNamedObjectComaprator();
    }

    /**
     * Returns the comparator for '<em>Protocol Element</em>' objects.
     */
    @Override
    public Object caseProtocolElement(ProtocolElement object) {
        // The comparator does not depend on the object passed in, so a cached instance is returned
        // as is.
        if (protocolElementComparator != null) {
            return protocolElementComparator;
        }
        protocolElementComparator = new Comparator() {

            // Orders by signature name, then IP protocol name, then port range. Both arguments are
            // cast and dereferenced without a null check, so callers must pass non-null protocol
            // elements.
            public int compare(Object arg0, Object arg1) {
                ProtocolElement pe0 = (ProtocolElement) arg0;
                ProtocolElement pe1 = (ProtocolElement) arg1;

                Comparator nameComaprator = getNamedObjectComaprator();

                int diff = nameComaprator.compare(pe0.getSignature(), pe1.getSignature());
                if (diff != 0)
                    return diff;
                diff = nameComaprator.compare(pe0.getIpProtocol(), pe1.getIpProtocol());
                if (diff != 0)
                    return diff;
                PortRange pr0 = pe0.getPortRange();
                PortRange pr1 = pe1.getPortRange();
                // A missing port range sorts before a present one, and two missing ranges end the
                // comparison as equal.
                if (pr0 == null) {
                    return pr1 == null ? 0 : -1;
                }
                if (pr1 == null) {
                    return 1;
                }
                // The port difference is reduced to -1, 0 or 1 by BigInteger.signum. For example,
                // min ports 80 and 443 give -363, which becomes -1.
                diff = BigInteger.valueOf(pr0.getMinPort() - pr1.getMinPort()).signum();
                if (diff != 0)
                    return diff;
                // The max ports are reached only when the min ports are equal, and they are
                // compared the same way.
                return BigInteger.valueOf(pr0.getMaxPort() - pr1.getMaxPort()).signum();
            }

        };
        return protocolElementComparator;
    }

    /**
     * Returns the comparator for '<em>Service Element</em>' objects.
     */
    @Override
    public Object caseServiceElement(ServiceElement object) {
        if (serviceElementComparator != null) {
            return serviceElementComparator;
        }
        serviceElementComparator = new Comparator() {

            // Orders by protocol name, then initiating side, then zone name, then flavor name. The
            // elements and their initiating side are dereferenced directly, so they must be
            // non-null.
            public int compare(Object arg0, Object arg1) {
                ServiceElement se0 = (ServiceElement) arg0;
                ServiceElement se1 = (ServiceElement) arg1;

                Comparator nameComaprator = getNamedObjectComaprator();

                int diff = nameComaprator.compare(se0.getProtocol(), se1.getProtocol());
                if (diff != 0)
                    return diff;

                // The raw difference of the side values is returned. For example, side values 2
                // and 1 give 1, which places the first element after the second.
                diff = se0.getInitiatingSide().getValue() - se1.getInitiatingSide().getValue();
                if (diff != 0)
                    return diff;

                diff = nameComaprator.compare(se0.getZone(), se1.getZone());
                if (diff != 0)
                    return diff;

                // The flavor is the last key, so its result is returned whether or not it is zero.
                diff = nameComaprator.compare(se0.getFlavor(), se1.getFlavor());
                return diff;
            }

        };
        return serviceElementComparator;
    }

    /**
     * Returns the comparator for '<em>Zone Item</em>' objects.
     */
    @Override
    public Object caseZoneItem(ZoneItem object) {
        if (zoneItemComparator != null) {
            return zoneItemComparator;
        }
        // Zone items compare by their IP ranges. Two IPv6 ranges are equal only when compare()
        // returns 0 and the masks match. An IPv4 range and an IPv6 range are never equal, and
        // IPv4 ranges sort first.
        zoneItemComparator = new Comparator() {

            // Both items and their IP ranges are dereferenced directly, so none of them may be
            // null.
            public int compare(Object arg0, Object arg1) {
                IPRange ipr0 = ((ZoneItem) arg0).getIpRange();
                IPRange ipr1 = ((ZoneItem) arg1).getIpRange();

                if (ipr0.isIPv6() && ipr1.isIPv6()) {
                    int val = ipr0.compare(ipr1);
                    if (val == 0) {
                        // When compare() reports the same range, the mask difference decides, so
                        // the smaller IPv6 mask sorts first.
                        return ipr0.getIpv6Mask() - ipr1.getIpv6Mask();
                    } else {
                        return val;
                    }
                } else if (!ipr0.isIPv6() && !ipr1.isIPv6()) {
                    // IPv4 address and mask differences are held in a long and reduced to a sign.
                    // For example, a first address 256 above the second returns 1.
                    long diff = ipr0.getIpAddr() - ipr1.getIpAddr();
                    if (diff == 0) {
                        diff = ipr0.getIpMask() - ipr1.getIpMask();
                    }
                    return BigInteger.valueOf(diff).signum();
                } else {
                    return ipr0.isIPv6() ? 1 : -1;
                }
            }
        };
        return zoneItemComparator;
    }

    /**
     * Returns the comparator for '<em>Content Category Flavor Item</em>' objects.
     */
    @Override
    public Object caseContentCategoryFlavorItem(ContentCategoryFlavorItem object) {
        if (contentCategoryFlavorItemComparator != null) {
            return contentCategoryFlavorItemComparator;
        }
        contentCategoryFlavorItemComparator = new Comparator() {

            public int compare(Object arg0, Object arg1) {
                // Items compare by the index of their content category. The items themselves must
                // be non-null, but a missing category is allowed and sorts first.
                ContentCategory c0 = ((ContentCategoryFlavorItem) arg0).getContentCategory();
                ContentCategory c1 = ((ContentCategoryFlavorItem) arg1).getContentCategory();

                if (c0 == null) {
                    return c1 == null ? 0 : -1;
                }
                if (c1 == null) {
                    return 1;
                }
                // For example, category indexes 5 and 2 give 3.
                return c0.getIndex() - c1.getIndex();
            }

        };
        return contentCategoryFlavorItemComparator;
    }

    /**
     * Returns the comparator for '<em>Http Composite Flavor Item</em>' objects.
     */
    @Override
    public Object caseHttpCompositeFlavorItem(HttpCompositeFlavorItem object) {
        if (httpCompositeFlavorItemComparator != null) {
            return httpCompositeFlavorItemComparator;
        }
        // Compares URL, user agent, cookie and referer values in that order, and the first feature
        // that differs decides. The chained assignment caches the comparator and returns it in one
        // step.
        ClassificationPackage clsfPkg = ClassificationPackage.eINSTANCE;
        return httpCompositeFlavorItemComparator = (Comparator) getCompositeFlavorItemComparator(new EStructuralFeature[] {
                clsfPkg.getHttpCompositeFlavorItem_HttpUrl(), clsfPkg.getHttpCompositeFlavorItem_HttpUserAgent(),
                clsfPkg.getHttpCompositeFlavorItem_HttpCookie(), clsfPkg.getHttpCompositeFlavorItem_HttpReferer() });

    }

    /**
     * Creates a comparator that compares flavor items feature by feature, using the indexed object comparator on each
     * feature's value.
     */
    private Object getCompositeFlavorItemComparator(final EStructuralFeature[] features) {
        return new Comparator() {

                    public int compare(Object arg0, Object arg1) {
                        if (arg0 == null) {
                            return arg1 == null ? 0 : -1;
                        }
                        if (arg1 == null) {
                            return 1;
                        }
                        FlavorItem f0 = (FlavorItem) arg0;
                        FlavorItem f1 = (FlavorItem) arg1;

                        // Each feature value is compared as an indexed object. A listed feature
                        // must therefore hold an IndexedObject or null, and a null value sorts
                        // before a set one.
                        Comparator idxObjComparator = getIndexedObjectComparator();

                        // Features are checked in array order. If every feature is equal the items
                        // are equal, and an empty feature array makes all non-null items equal.
                        for (int i = 0; i < features.length; i++) {
                            Object f0fi = f0.eGet(features[i]);
                            Object f1fi = f1.eGet(features[i]);
                            int diff = idxObjComparator.compare(f0fi, f1fi);
                            if (diff != 0) {
                                return diff;
                            }
                        }

                        return 0;
                    }

                };
    }

    /**
     * Returns the comparator for '<em>Http Url Flavor Item</em>' objects.
     */
    @Override
    public Object caseHttpUrlFlavorItem(HttpUrlFlavorItem object) {
        if (httpUrlFlavorItemComparator != null) {
            return httpUrlFlavorItemComparator;
        }
        // Compares host suffix, URI prefix, URI suffix and params prefix in turn, each through
        // stringCompare.
        httpUrlFlavorItemComparator = new Comparator() {

            public int compare(Object arg0, Object arg1) {
                HttpUrlFlavorItem hu0 = (HttpUrlFlavorItem) arg0;
                HttpUrlFlavorItem hu1 = (HttpUrlFlavorItem) arg1;

                if (hu0 == null) {
                    return hu1 == null ? 0 : -1;
                }
                if (hu1 == null) {
                    return 1;
                }
                int diff;

                // Each nested test assigns diff and goes deeper only while diff is zero. For
                // example, equal host suffixes with URI prefixes a and b stop at the second test,
                // and the final return gives the negative diff.
                if ((diff = stringCompare(hu0.getHostSuffix(), hu1.getHostSuffix())) == 0)
                    if ((diff = stringCompare(hu0.getUriPrefix(), hu1.getUriPrefix())) == 0)
                        if ((diff = stringCompare(hu0.getUriSuffix(), hu1.getUriSuffix())) == 0)
                            if ((diff = stringCompare(hu0.getParamsPrefix(), hu1.getParamsPrefix())) == 0)
                                return 0;
                return diff;
            }

        };
        return httpUrlFlavorItemComparator;
    }

    /**
     * Returns the comparator for '<em>Rtsp Composite Flavor Item</em>' objects.
     */
    @Override
    public Object caseRtspCompositeFlavorItem(RtspCompositeFlavorItem object) {
        if (rtspCompositeFlavorItemComparator != null) {
            return rtspCompositeFlavorItemComparator;
        }
        ClassificationPackage clsfPkg = ClassificationPackage.eINSTANCE;
        // Compares the host name feature first, then the user agent feature.
        return rtspCompositeFlavorItemComparator = (Comparator) getCompositeFlavorItemComparator(new EStructuralFeature[] {
                clsfPkg.getRtspCompositeFlavorItem_RstpHostName(), clsfPkg.getRtspCompositeFlavorItem_RtspUserAgent() });
    }

    /**
     * Returns the comparator for '<em>Sip Composite Flavor Item</em>' objects.
     */
    @Override
    public Object caseSipCompositeFlavorItem(SipCompositeFlavorItem object) {
        if (sipCompositeFlavorItemComparator != null) {
            return sipCompositeFlavorItemComparator;
        }
        ClassificationPackage clsfPkg = ClassificationPackage.eINSTANCE;
        // The destination domain decides first; the source domain is compared only on a tie.
        return sipCompositeFlavorItemComparator = (Comparator) getCompositeFlavorItemComparator(new EStructuralFeature[] {
                clsfPkg.getSipCompositeFlavorItem_SipDestinationDomain(), clsfPkg.getSipCompositeFlavorItem_SipSourceDomain() });
    }

    /**
     * Returns the comparator for '<em>Smtp Composite Flavor Item</em>' objects.
     */
    @Override
    public Object caseSmtpCompositeFlavorItem(SmtpCompositeFlavorItem object) {
        if (smtpCompositeFlavorItemComparator != null) {
            return smtpCompositeFlavorItemComparator;
        }
        ClassificationPackage clsfPkg = ClassificationPackage.eINSTANCE;
        // A one-feature list, so SMTP items are ordered only by the index of their host name
        // value.
        return smtpCompositeFlavorItemComparator = (Comparator) getCompositeFlavorItemComparator(new EStructuralFeature[] { clsfPkg
                .getSmtpCompositeFlavorItem_SmtpHostName() });
    }

    /**
     * Returns the comparator for '<em>User Agent Flavor Item</em>' objects.
     */
    @Override
    public Object caseUserAgentFlavorItem(UserAgentFlavorItem object) {
        if (userAgentFlavorItemComparator != null) {
            return userAgentFlavorItemComparator;
        }
        userAgentFlavorItemComparator = new Comparator() {

            public int compare(Object arg0, Object arg1) {
                // The items are cast and dereferenced directly, so both must be non-null; null
                // user agent strings are handled by stringCompare.
                String s0 = ((UserAgentFlavorItem) arg0).getUserAgent();
                String s1 = ((UserAgentFlavorItem) arg1).getUserAgent();

                return stringCompare(s0, s1);
            }

        };
        return userAgentFlavorItemComparator;
    }

    /**
     * Returns the comparator for '<em>Http Cookie Flavor Item</em>' objects.
     */
    @Override
    public Object caseHttpCookiesFlavorItem(HttpCookiesFlavorItem object) {
        if (httpCookieItemComparator != null) {
            return httpCookieItemComparator;
        }
        httpCookieItemComparator = new Comparator() {
            
            public int compare(Object arg0, Object arg1) {
                String ps0 = ((HttpCookiesFlavorItem) arg0).getPrefix();
                String ss0 = ((HttpCookiesFlavorItem) arg0).getSuffix();
                String ps1 = ((HttpCookiesFlavorItem) arg1).getPrefix();
                String ss1 = ((HttpCookiesFlavorItem) arg1).getSuffix();

                // The prefix decides first. The suffix is compared only when the prefixes are
                // equal or both null.
                int diff = stringCompare(ps0, ps1);
                if (diff != 0)
                    return diff;
                return stringCompare(ss0, ss1);
            }

        };
        return httpCookieItemComparator;
    }

    /**
     * Returns the comparator for '<em>HTTP Referer Flavor Item</em>' objects.
     */
    @Override
    public Object caseHTTPRefererFlavorItem(HTTPRefererFlavorItem object) {
        if (httpRefererItemComparator != null) {
            return httpRefererItemComparator;
        }
        // Uses the same null handling and field order as the HTTP URL comparator: host suffix, URI
        // prefix, URI suffix, then params prefix.
        httpRefererItemComparator = new Comparator() {

            public int compare(Object arg0, Object arg1) {
                HTTPRefererFlavorItem r0 = (HTTPRefererFlavorItem) arg0;
                HTTPRefererFlavorItem r1 = (HTTPRefererFlavorItem) arg1;

                if (r0 == null) {
                    return r1 == null ? 0 : -1;
                }
                if (r1 == null) {
                    return 1;
                }
                int diff;

                if ((diff = stringCompare(r0.getHostSuffix(), r1.getHostSuffix())) == 0)
                    if ((diff = stringCompare(r0.getUriPrefix(), r1.getUriPrefix())) == 0)
                        if ((diff = stringCompare(r0.getUriSuffix(), r1.getUriSuffix())) == 0)
                            if ((diff = stringCompare(r0.getParamsPrefix(), r1.getParamsPrefix())) == 0)
                                return 0;
                return diff;
            }

        };
        return httpRefererItemComparator;
    }

    /**
     * Returns the comparator for '<em>Host Name Flavor Item</em>' objects.
     */
    @Override
    public Object caseHostNameFlavorItem(HostNameFlavorItem object) {
        if (hostNameFlavorItemComparator != null) {
            return hostNameFlavorItemComparator;
        }
        hostNameFlavorItemComparator = new Comparator() {
            
            public int compare(Object arg0, Object arg1) {
                // Only the host suffix is compared, so items with equal suffixes are equal here.
                String hn0 = ((HostNameFlavorItem) arg0).getHostSuffix();
                String hn1 = ((HostNameFlavorItem) arg1).getHostSuffix();

                return stringCompare(hn0, hn1);
            }

        };
        return hostNameFlavorItemComparator;
    }

    /**
     * Orders nullable strings for all the string-based comparators. Two nulls are equal and null
     * sorts before any string; otherwise String.compareTo applies, so abc against abd gives -1.
     */
    protected int stringCompare(String s0, String s1) {
        if (s0 == null) {
            return s1 == null ? 0 : -1;
        }
        if (s1 == null) {
            return 1;
        }
        return s0.compareTo(s1);
    }

    /**
     * Returns the comparator for '<em>Tos Flavor Item</em>' objects.
     */
    @Override
    public Object caseTosFlavorItem(TosFlavorItem object) {
        if (tosFlavorItemComparator != null) {
            return tosFlavorItemComparator;
        }
        tosFlavorItemComparator = new Comparator() {

            public int compare(Object arg0, Object arg1) {
                int tos0 = ((TosFlavorItem) arg0).getTosValue();
                int tos1 = ((TosFlavorItem) arg1).getTosValue();

                // Returns the raw difference of the tos values, so 8 and 32 give -24.
                return tos0 - tos1;
            }

        };
        return tosFlavorItemComparator;
    }

}

/*
 * Record pairing a name with file strings; equality compares both components.
 */
package ru.ixsatia.uavconfdetpojo.cplus;

import java.util.List;

record CmakeSet(String name, List<String> files) {

}

// Stand-ins, on the test class path only, for React Native's WritableNativeMap and
// WritableNativeArray (made by Arguments.createMap/createArray and PromiseImpl.reject), whose values
// live in native code the JVM cannot load: these keep them in a JavaOnlyMap / JavaOnlyArray.
package com.facebook.react.bridge

class WritableNativeMap : WritableMap by JavaOnlyMap()

class WritableNativeArray : WritableArray by JavaOnlyArray()

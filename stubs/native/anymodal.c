/*
 * Stand-in for the engine library libAnyModalCapture (not the real engine, which is not part of
 * this repository). It only binds: JNI_OnLoad registers anymodal.Registry.bind and calls
 * anymodal.Registry.registerAll, which binds each served product native to a static Java method
 * of a stand-in class (stubs/java/anymodal) with the same parameters, the receiver first for an
 * instance native. A binding is a libffi closure of the native's JNI signature whose handler
 * passes the arguments on to that method and hands back its result; an exception the method
 * throws stays pending and so is thrown by the native. Nothing here knows a product class.
 * Registry.bindWith binds a native the same way to a method that takes a given object first (the
 * Mono stand-in's dispatch, which learns from it which native was called).
 */
#include <jni.h>
#include <ffi.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    ffi_cif cif;
    jclass target;      /* the stand-in class, a global reference */
    jmethodID method;   /* its static method */
    int isStatic;       /* whether the product native is static */
    int paramN;         /* the product native's parameters */
    char *types;        /* their JNI type letters, 'L' for any reference */
    char result;        /* the result's JNI type letter */
    jobject data;       /* passed to the method before the receiver, a global reference; or NULL */
} Binding;

static ffi_type *ffiType(char c) {
    switch (c) {
    case 'Z': return &ffi_type_uint8;
    case 'B': return &ffi_type_sint8;
    case 'C': return &ffi_type_uint16;
    case 'S': return &ffi_type_sint16;
    case 'I': return &ffi_type_sint32;
    case 'J': return &ffi_type_sint64;
    case 'F': return &ffi_type_float;
    case 'D': return &ffi_type_double;
    case 'V': return &ffi_type_void;
    default: return &ffi_type_pointer;
    }
}

/* The type letters of a JNI method signature's parameters, and its result letter. */
static char *parseSignature(const char *sig, char *result) {
    char *types = malloc(strlen(sig) + 1);
    int n = 0;
    const char *p = sig + 1;

    while (*p != ')') {
        const char *start = p;
        while (*p == '[') p++;
        if (*p == 'L') p = strchr(p, ';');
        types[n++] = (start != p) ? 'L' : *p;
        p++;
    }
    types[n] = 0;
    *result = (p[1] == '[' || p[1] == 'L') ? 'L' : p[1];
    return types;
}

static void handler(ffi_cif *cif, void *ret, void **args, void *data) {
    Binding *b = data;
    JNIEnv *env = *(JNIEnv **) args[0];
    jvalue v[b->paramN + 2];
    int k = 0;

    if (b->data != NULL) v[k++].l = b->data;
    if (!b->isStatic) v[k++].l = *(jobject *) args[1];
    for (int i = 0; i < b->paramN; i++, k++) {
        void *a = args[2 + i];
        switch (b->types[i]) {
        case 'Z': v[k].z = *(jboolean *) a; break;
        case 'B': v[k].b = *(jbyte *) a; break;
        case 'C': v[k].c = *(jchar *) a; break;
        case 'S': v[k].s = *(jshort *) a; break;
        case 'I': v[k].i = *(jint *) a; break;
        case 'J': v[k].j = *(jlong *) a; break;
        case 'F': v[k].f = *(jfloat *) a; break;
        case 'D': v[k].d = *(jdouble *) a; break;
        default: v[k].l = *(jobject *) a;
        }
    }
    switch (b->result) {
    case 'V': (*env)->CallStaticVoidMethodA(env, b->target, b->method, v); break;
    /* results narrower than a register are widened to ffi_arg */
    case 'Z': *(ffi_arg *) ret = (*env)->CallStaticBooleanMethodA(env, b->target, b->method, v); break;
    case 'B': *(ffi_sarg *) ret = (*env)->CallStaticByteMethodA(env, b->target, b->method, v); break;
    case 'C': *(ffi_arg *) ret = (*env)->CallStaticCharMethodA(env, b->target, b->method, v); break;
    case 'S': *(ffi_sarg *) ret = (*env)->CallStaticShortMethodA(env, b->target, b->method, v); break;
    case 'I': *(ffi_sarg *) ret = (*env)->CallStaticIntMethodA(env, b->target, b->method, v); break;
    case 'J': *(jlong *) ret = (*env)->CallStaticLongMethodA(env, b->target, b->method, v); break;
    case 'F': *(jfloat *) ret = (*env)->CallStaticFloatMethodA(env, b->target, b->method, v); break;
    case 'D': *(jdouble *) ret = (*env)->CallStaticDoubleMethodA(env, b->target, b->method, v); break;
    default: *(jobject *) ret = (*env)->CallStaticObjectMethodA(env, b->target, b->method, v);
    }
}

static void bindTo(JNIEnv *env, jclass product, jstring name, jstring signature, jclass target, jobject method,
                   jboolean isStatic, jobject data) {
    Binding *b = calloc(1, sizeof(Binding));
    const char *cname = (*env)->GetStringUTFChars(env, name, NULL);
    const char *csig = (*env)->GetStringUTFChars(env, signature, NULL);
    void *code;
    ffi_closure *closure = ffi_closure_alloc(sizeof(ffi_closure), &code);

    b->target = (*env)->NewGlobalRef(env, target);
    b->method = (*env)->FromReflectedMethod(env, method);
    b->isStatic = isStatic;
    b->data = (data == NULL) ? NULL : (*env)->NewGlobalRef(env, data);
    b->types = parseSignature(csig, &b->result);
    b->paramN = strlen(b->types);

    ffi_type **argTypes = malloc((b->paramN + 2) * sizeof(ffi_type *));
    argTypes[0] = &ffi_type_pointer;
    argTypes[1] = &ffi_type_pointer;
    for (int i = 0; i < b->paramN; i++) argTypes[i + 2] = ffiType(b->types[i]);

    if (closure == NULL
            || ffi_prep_cif(&b->cif, FFI_DEFAULT_ABI, b->paramN + 2, ffiType(b->result), argTypes) != FFI_OK
            || ffi_prep_closure_loc(closure, &b->cif, handler, b, code) != FFI_OK) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsatisfiedLinkError"), cname);
    } else {
        JNINativeMethod m = { (char *) cname, (char *) csig, code };
        (*env)->RegisterNatives(env, product, &m, 1);
    }
    (*env)->ReleaseStringUTFChars(env, name, cname);
    (*env)->ReleaseStringUTFChars(env, signature, csig);
}

/* Registry.bind(Class product, String name, String signature, Class target, Method method, boolean isStatic) */
static void JNICALL bind(JNIEnv *env, jclass registry, jclass product, jstring name, jstring signature,
                         jclass target, jobject method, jboolean isStatic) {
    bindTo(env, product, name, signature, target, method, isStatic, NULL);
}

/* Registry.bindWith(Object data, Class product, String name, String signature, Class target, Method method, boolean isStatic) */
static void JNICALL bindWith(JNIEnv *env, jclass registry, jobject data, jclass product, jstring name, jstring signature,
                             jclass target, jobject method, jboolean isStatic) {
    bindTo(env, product, name, signature, target, method, isStatic, data);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    JNINativeMethod m[] = {
        { "bind", "(Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Class;"
                  "Ljava/lang/reflect/Method;Z)V", (void *) bind },
        { "bindWith", "(Ljava/lang/Object;Ljava/lang/Class;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Class;"
                      "Ljava/lang/reflect/Method;Z)V", (void *) bindWith },
    };

    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_8) != JNI_OK) return JNI_ERR;
    jclass registry = (*env)->FindClass(env, "anymodal/Registry");
    if (registry == NULL || (*env)->RegisterNatives(env, registry, m, 2) != 0) return JNI_ERR;
    (*env)->CallStaticVoidMethod(env, registry, (*env)->GetStaticMethodID(env, registry, "registerAll", "()V"));
    if ((*env)->ExceptionCheck(env)) return JNI_ERR;
    return JNI_VERSION_1_8;
}

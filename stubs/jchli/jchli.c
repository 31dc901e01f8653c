/*
 * jchli.c -- a STAND-IN for the native FAME database engine library "jchli" that the classes of
 * com.telsalio.cfm load. It is NOT the real engine and shares nothing with it but the JNI entry
 * points those classes declare.
 *
 * It keeps local databases in plain files of its own simple format: an in-memory working copy per
 * open database key, which cfmpodb (post) and cfmcldb (close) write to the file and cfmrsdb
 * (restore) replaces by the file's content; a database opened with posting off (cfmspos 0) has
 * nothing to restore, its changes count at once. It gives real behaviour for what
 * com.telsalio.timeiq.persistence.fame uses on local databases: open/create/post/restore/close,
 * database and object descriptions, creating/renaming/deleting objects, aliases, associates and
 * attributes, ranges of every value type, and the wildcard walk. A database name without an
 * extension gets ".db".
 *
 * In place of a remote server it takes connections (cfmopcn) to this machine only (localhost or
 * 127.0.0.1; any other host answers status 59, "could not connect"), from any user. The databases
 * of a connection (cfmopdc) are files of the same format under the directory that the Java system
 * property jchli.dir names (default: the working directory); write mode (6) creates a missing one.
 * A connection has one key, and one working copy, per database, whatever the modes it is opened
 * in; its files change only when cfmcmmt posts every database of the connection, cfmabrt
 * restores them all from their files, and cfmcldb or cfmclcn (which closes them all and the
 * connection) drop changes not posted. cfmoprc opens the connection's work database (no file).
 * cfmrmev evaluates only the name of an object in the connection's open databases, or a
 * number, and writes the result as the object the caller names; anything else answers status 513
 * with a text for cfmferr. Every other entry point (date utilities, ...) answers the plain status
 * 69 ("operation not supported"). Its licence entry (ncfmini) always refuses. Series can only be
 * created in the frequencies whose year/period numbering it knows (case, daily, business, weekly,
 * biweekly, monthly, bimonthly, quarterly, semiannual, annual).
 *
 * The Java callers serialize every call on the Server instance, so the store needs no locking.
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>
#include <time.h>

#define NOTSUP 69
#define MAXDB 64
#define MAXCN 16
#define MAGIC "JCHLI-STANDIN 1\n"

typedef struct { int len; unsigned char *b; } Blob;     /* len < 0: not defined */
typedef struct { char *name; int typ; Blob v; } Att;
typedef struct { int miss; Blob v; } Cell;              /* miss: FAME missing code of strings */
typedef struct {
  char *name; int cls, type, freq, basis, observ, cdate, mdate;
  Blob desc, doc, assoc, ali;
  int first, n; Cell *c;                                 /* series: cell i is date first + i */
  int natt; Att *att;
} Obj;
typedef struct {
  int used, mode, post, cdate, mdate, winit, cn;         /* cn: its connection's key, 0 if local */
  char path[4096], wild[512], wlast[512];
  Blob desc, doc;
  int nobj; Obj **o;
} Db;

static Db db[MAXDB];
static int dopost = 1;
static int cnopen[MAXCN];                                /* connection keys 1 .. MAXCN - 1 */
static char errtxt[600];                                 /* the last evaluation error, for cfmferr */

/* ---- JNI field access ---- */
#define FID(n, s) (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), n, s)
#define GI(f) (*e)->GetIntField(e, o, FID(f, "I"))
#define SI(f, v) (*e)->SetIntField(e, o, FID(f, "I"), (v))
#define GO(f, s) (*e)->GetObjectField(e, o, FID(f, s))
#define SO(f, s, v) (*e)->SetObjectField(e, o, FID(f, s), (v))
#define GS(f) jgs(e, GO(f, "Ljava/lang/String;"))
#define SS(f, b) SO(f, "Ljava/lang/String;", jstr(e, b))
#define NATIVE(c, m) JNIEXPORT void JNICALL Java_com_telsalio_cfm_##c##_##m(JNIEnv *e, jobject o)
#define STATUS(v) do { SI("status", (v)); return; } while (0)

static char *jgs(JNIEnv *e, jstring s) {
  const char *u = s ? (*e)->GetStringUTFChars(e, s, NULL) : "";
  char *r = strdup(u);
  if (s) (*e)->ReleaseStringUTFChars(e, s, u);
  return r;
}
static char *cstr(const Blob *b) {                     /* NUL-terminated copy */
  char *s = calloc(b->len > 0 ? b->len + 1 : 1, 1);
  if (b->len > 0) memcpy(s, b->b, b->len);
  return s;
}
static jstring jstr(JNIEnv *e, const Blob *b) {
  char *s = cstr(b);
  jstring r = (*e)->NewStringUTF(e, s);
  free(s);
  return r;
}
static char *prop(JNIEnv *e, const char *key) {          /* a Java system property, "" if unset */
  jclass s = (*e)->FindClass(e, "java/lang/System");
  jmethodID m = (*e)->GetStaticMethodID(e, s, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
  return jgs(e, (*e)->CallStaticObjectMethod(e, s, m, (*e)->NewStringUTF(e, key)));
}
static Blob jbytes(JNIEnv *e, jbyteArray a) {           /* copy of a Java byte[] */
  Blob b = { a ? (*e)->GetArrayLength(e, a) : 0, NULL };
  b.b = malloc(b.len + 1);
  if (b.len) (*e)->GetByteArrayRegion(e, a, 0, b.len, (jbyte *) b.b);
  return b;
}
static void putbytes(JNIEnv *e, jbyteArray a, const Blob *b) {  /* as much of b as fits in a */
  int n = a ? (*e)->GetArrayLength(e, a) : 0, len = b->len > 0 ? b->len : 0;
  if (len && n) (*e)->SetByteArrayRegion(e, a, 0, len < n ? len : n, (const jbyte *) b->b);
}

/* ---- store ---- */
static void bset(Blob *b, const void *p, int len) {
  free(b->b);
  b->len = len;
  b->b = malloc(len > 0 ? len : 1);
  if (len > 0) memcpy(b->b, p, len);
}
static void upcase(char *s) { for (; *s; s++) *s = toupper((unsigned char) *s); }
static int now(void) { return (int) (time(NULL) - 315532800L) + 1; }  /* SECONDLY date from 1980 */

static const char *token(const char *s, char *out, int max) {  /* names of a "{A, B}" literal */
  int n = 0;
  while (*s && strchr("{, }", *s)) s++;
  if (!*s) return NULL;
  while (*s && !strchr("{, }", *s)) { if (n < max - 1) out[n++] = *s; s++; }
  out[n] = 0;
  return s;
}
static int inlist(const Blob *l, const char *nm) {
  char t[512], *s = cstr(l);
  const char *p = s;
  int found = 0;
  while (!found && (p = token(p, t, sizeof t))) found = !strcasecmp(t, nm);
  free(s);
  return found;
}
static Obj *find(Db *d, const char *nm) {
  int i;
  for (i = 0; i < d->nobj; i++) if (!strcasecmp(d->o[i]->name, nm)) return d->o[i];
  for (i = 0; i < d->nobj; i++) if (inlist(&d->o[i]->ali, nm)) return d->o[i];
  return NULL;
}
static int okname(const char *s) {
  const char *p = s;
  if (!isalpha((unsigned char) *s) && *s != '%' && *s != '$') return 0;
  for (p++; *p; p++) if (!isalnum((unsigned char) *p) && !strchr("_$#@.%", *p)) return 0;
  return p - s <= 242;
}
static void freeobj(Obj *ob) {
  int i;
  for (i = 0; i < ob->n; i++) free(ob->c[i].v.b);
  for (i = 0; i < ob->natt; i++) { free(ob->att[i].name); free(ob->att[i].v.b); }
  free(ob->c); free(ob->att); free(ob->name);
  free(ob->desc.b); free(ob->doc.b); free(ob->assoc.b); free(ob->ali.b);
  free(ob);
}
static void clear(Db *d) {                               /* drops contents, keeps the channel */
  int i;
  for (i = 0; i < d->nobj; i++) freeobj(d->o[i]);
  free(d->o); free(d->desc.b); free(d->doc.b);
  d->o = NULL; d->nobj = 0; d->desc.b = d->doc.b = NULL; d->desc.len = d->doc.len = 0;
}
static Db *dbk(int key) { return key >= 0 && key < MAXDB && db[key].used ? &db[key] : NULL; }
static int cnok(int c) { return c > 0 && c < MAXCN && cnopen[c]; }
static Blob bdup(const Blob *b) { Blob r = { 0, NULL }; bset(&r, b->b, b->len); return r; }
static Obj *dupobj(const Obj *s) {
  Obj *ob = malloc(sizeof *ob);
  int i;
  *ob = *s;
  ob->name = strdup(s->name);
  ob->desc = bdup(&s->desc); ob->doc = bdup(&s->doc); ob->assoc = bdup(&s->assoc); ob->ali = bdup(&s->ali);
  ob->c = calloc(s->n > 0 ? s->n : 1, sizeof *ob->c);
  for (i = 0; i < s->n; i++) { ob->c[i].miss = s->c[i].miss; ob->c[i].v = bdup(&s->c[i].v); }
  ob->att = calloc(s->natt > 0 ? s->natt : 1, sizeof *ob->att);
  for (i = 0; i < s->natt; i++) {
    ob->att[i].name = strdup(s->att[i].name); ob->att[i].typ = s->att[i].typ; ob->att[i].v = bdup(&s->att[i].v);
  }
  return ob;
}

/* the cell of a series for date i (growing the series as needed); scalars have one cell */
static Cell *cell(Obj *ob, int i) {
  int lo, hi, j;
  if (ob->cls != 1) i = 0;
  if (ob->n == 0) ob->first = i;
  lo = i < ob->first ? i : ob->first;
  hi = i > ob->first + ob->n - 1 ? i : ob->first + ob->n - 1;
  if (hi - lo + 1 != ob->n) {
    Cell *c = calloc(hi - lo + 1, sizeof *c);
    for (j = 0; j < hi - lo + 1; j++) c[j].v.len = -1;
    if (ob->n) memcpy(c + (ob->first - lo), ob->c, ob->n * sizeof *c);
    free(ob->c);
    ob->c = c; ob->first = lo; ob->n = hi - lo + 1;
  }
  return &ob->c[i - lo];
}
static Cell *get(Obj *ob, int i) {                       /* NULL where nothing was written */
  if (ob->cls != 1) i = 0;
  i -= ob->first;
  return i >= 0 && i < ob->n && ob->c[i].v.len >= 0 ? &ob->c[i] : NULL;
}

/* ---- files ---- */
static FILE *F;
static int bad;
static void wi(int v) { fwrite(&v, 4, 1, F); }
static void wb(const Blob *b) { wi(b->len); if (b->len > 0) fwrite(b->b, 1, b->len, F); }
static void ws(const char *s) { Blob b = { (int) strlen(s), (unsigned char *) s }; wb(&b); }
static int ri(void) { int v = 0; if (fread(&v, 4, 1, F) != 1) bad = 1; return v; }
static void rb(Blob *b) {
  b->len = ri();
  b->b = malloc(b->len > 0 && b->len < (1 << 30) ? b->len + 1 : 1);
  if (b->len >= (1 << 30)) bad = 1, b->len = 0;
  if (b->len > 0 && fread(b->b, 1, b->len, F) != (size_t) b->len) bad = 1, b->len = 0;
}
static char *rs(void) { Blob b; rb(&b); b.b[b.len > 0 ? b.len : 0] = 0; return (char *) b.b; }

static int save(Db *d) {
  char tmp[4200];
  int i, j;
  snprintf(tmp, sizeof tmp, "%s.tmp", d->path);
  if (!(F = fopen(tmp, "wb"))) return 86;
  fputs(MAGIC, F);
  wi(d->cdate); wi(d->mdate); wb(&d->desc); wb(&d->doc); wi(d->nobj);
  for (i = 0; i < d->nobj; i++) {
    Obj *ob = d->o[i];
    ws(ob->name);
    wi(ob->cls); wi(ob->type); wi(ob->freq); wi(ob->basis); wi(ob->observ);
    wi(ob->cdate); wi(ob->mdate); wb(&ob->desc); wb(&ob->doc); wb(&ob->assoc); wb(&ob->ali);
    wi(ob->first); wi(ob->n);
    for (j = 0; j < ob->n; j++) { wi(ob->c[j].miss); wb(&ob->c[j].v); }
    wi(ob->natt);
    for (j = 0; j < ob->natt; j++) { ws(ob->att[j].name); wi(ob->att[j].typ); wb(&ob->att[j].v); }
  }
  if (fclose(F) != 0 || rename(tmp, d->path) != 0) { remove(tmp); return 86; }
  return 0;
}
static int load(Db *d) {
  char magic[sizeof MAGIC] = "";
  int i, j;
  clear(d);
  if (!(F = fopen(d->path, "rb"))) return 23;
  bad = fread(magic, 1, strlen(MAGIC), F) != strlen(MAGIC) || strcmp(magic, MAGIC);
  if (!bad) {
    d->cdate = ri(); d->mdate = ri(); rb(&d->desc); rb(&d->doc); d->nobj = ri();
    d->o = calloc(d->nobj > 0 && !bad ? d->nobj : 1, sizeof *d->o);
    for (i = 0; i < d->nobj && !bad; i++) {
      Obj *ob = d->o[i] = calloc(1, sizeof *ob);
      ob->name = rs();
      ob->cls = ri(); ob->type = ri(); ob->freq = ri(); ob->basis = ri(); ob->observ = ri();
      ob->cdate = ri(); ob->mdate = ri(); rb(&ob->desc); rb(&ob->doc); rb(&ob->assoc); rb(&ob->ali);
      ob->first = ri(); ob->n = ri();
      ob->c = calloc(ob->n > 0 && !bad ? ob->n : 1, sizeof *ob->c);
      for (j = 0; j < ob->n && !bad; j++) { ob->c[j].miss = ri(); rb(&ob->c[j].v); }
      ob->natt = ri();
      ob->att = calloc(ob->natt > 0 && !bad ? ob->natt : 1, sizeof *ob->att);
      for (j = 0; j < ob->natt && !bad; j++) {
        ob->att[j].name = rs(); ob->att[j].typ = ri(); rb(&ob->att[j].v);
      }
    }
  }
  fclose(F);
  if (bad) { d->nobj = 0; return 22; }                  /* not one of our databases */
  return 0;
}

/* ---- dates: FAME period numbers (1 = first period starting on or after 1 Jan 1850) ---- */
static long fdiv(long a, long b) { return a >= 0 ? a / b : -((-a + b - 1) / b); }
static long fmodp(long a, long b) { return a - fdiv(a, b) * b; }
static long days(long y, int m, int d) {                 /* days since 1 Jan 1970 */
  long era, yoe, doy;
  y -= m <= 2;
  era = fdiv(y, 400); yoe = y - era * 400;
  doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
  return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
}
static void civil(long z, int *y, int *m, int *d) {
  long era, doe, yoe, doy, mp;
  z += 719468; era = fdiv(z, 146097); doe = z - era * 146097;
  yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
  doy = doe - (365 * yoe + yoe / 4 - yoe / 100); mp = (5 * doy + 2) / 153;
  *d = (int) (doy - (153 * mp + 2) / 5 + 1); *m = (int) (mp < 10 ? mp + 3 : mp - 9);
  *y = (int) (yoe + era * 400 + (*m <= 2));
}
/* kind 1: periods of step days from day ref; 2: business days; 3: step months from month ref;
   4: case. Weekly and biweekly references follow the calendar codes of HliCalendarCodes. */
typedef struct { int kind, step, ref; } Cal;
static int calof(int code, Cal *c) {
  static const int q[] = { 129, 1, 0, 145, 2, 0, 144, 2, 1, 162, 3, 0, 160, 3, 1, 161, 3, 2,
                           209, 6, 0, 204, 6, 1, 205, 6, 2, 206, 6, 3, 207, 6, 4, 208, 6, 5, 203, 12, 0 };
  int i;
  c->kind = 1; c->step = 1; c->ref = 0;
  code &= 0xffff;
  if (code == 232) { c->kind = 4; return 1; }
  if (code == 8) return 1;
  if (code == 9) { c->kind = 2; return 1; }
  if (code >= 16 && code <= 22) { c->step = 7; c->ref = (code - 12) % 7; return 1; }
  if (code >= 64 && code <= 77) { c->step = 14; c->ref = (code - 60) % 14; return 1; }
  c->kind = 3;
  if (code >= 192 && code <= 202) { c->step = 12; c->ref = code - 191; return 1; }
  for (i = 0; i < (int) (sizeof q / sizeof *q); i += 3)
    if (q[i] == code) { c->step = q[i + 1]; c->ref = q[i + 2]; return 1; }
  return 0;
}
static long unit(const Cal *c, int y) {                  /* unit holding 1 Jan y */
  long k = days(y, 1, 1) - 4, w = fdiv(k, 7);            /* business: from Monday 5 Jan 1970 */
  return c->kind == 3 ? y * 12L : c->kind == 2 ? w * 5 + (k - w * 7 < 5 ? k - w * 7 : 5) : k + 4;
}
static int unityear(const Cal *c, long u) {
  int y, m, d;
  if (c->kind == 3) return (int) fdiv(u, 12);
  civil(c->kind == 2 ? 4 + fdiv(u, 5) * 7 + fmodp(u, 5) : u, &y, &m, &d);
  return y;
}
static long pstart(const Cal *c, long u) { return u - fmodp(u - c->ref, c->step); }
static long origin(const Cal *c) { long u = unit(c, 1850), s = pstart(c, u); return s < u ? s + c->step : s; }
static long n0(const Cal *c, int y) { return (pstart(c, unit(c, y)) - origin(c)) / c->step + 1; }
static void yearperiod(int freq, int n, int *y, int *p) {
  Cal c;
  if (!calof(freq, &c) || c.kind == 4) { *y = 0; *p = n; return; }
  *y = unityear(&c, origin(&c) + (long) (n - 1) * c.step);
  if (n >= n0(&c, *y + 1)) ++*y;
  *p = (int) (n - n0(&c, *y) + 1);
}
static void ymd(int secondly, int *y, int *m, int *d) { civil(days(1980, 1, 1) + (secondly - 1) / 86400, y, m, d); }

/* ---- the HLI entry points ---- */
#define DB(d) Db *d = dbk(GI("dbkey")); if (!d) STATUS(6)
#define OBJ(d, ob, f) DB(d); Obj *ob; { char *n_ = GS(f); ob = find(d, n_); free(n_); } if (!ob) STATUS(13)
#define WOBJ(d, ob, f) OBJ(d, ob, f); if (d->mode == 1) STATUS(5); ob->mdate = d->mdate = now()

NATIVE(Cfmspos, ncfmspos) { dopost = GI("dopost"); STATUS(0); }
NATIVE(Cfmsopt, ncfmsopt) { STATUS(0); }                 /* options have no effect here */

/* opens dbname in mode: a local database (cn 0), or one of connection cn under jchli.dir */
static void opendb(JNIEnv *e, jobject o, int cn) {
  char *nm = GS("dbname"), *p = nm, *dir = cn ? prop(e, "jchli.dir") : strdup(""), *b, path[4096];
  int mode = GI("mode"), k, st;
  FILE *f;
  Db *d;
  if (*p == '"') { p++; if (*p && p[strlen(p) - 1] == '"') p[strlen(p) - 1] = 0; }
  b = strrchr(p, '/');
  snprintf(path, sizeof path, "%s%s%s%s", dir, *dir ? "/" : "", p, strchr(b ? b : p, '.') ? "" : ".db");
  free(nm); free(dir);
  for (k = 0; cn && k < MAXDB; k++)                      /* already open on the connection */
    if (db[k].used && db[k].cn == cn && !strcmp(db[k].path, path)) {
      if (mode == 6) db[k].mode = 6;
      SI("dbkey", k);
      STATUS(0);
    }
  for (k = 0; k < MAXDB && db[k].used; k++) ;
  if (k == MAXDB) STATUS(89);
  d = &db[k];
  snprintf(d->path, sizeof d->path, "%s", path);
  d->cdate = d->mdate = now();
  switch (mode) {
    case 2: if ((f = fopen(d->path, "rb"))) { fclose(f); st = 24; break; }   /* fall through */
    case 3: clear(d); st = save(d) ? 4 : 0; break;
    case 1: case 4: case 5: case 6:
      st = load(d);
      if (st == 23 && cn && mode == 6) st = save(d);      /* write mode on a connection creates */
      break;
    default: st = 5;
  }
  if (st) { clear(d); STATUS(st); }
  d->used = 1; d->mode = mode; d->post = dopost; d->winit = 0; d->cn = cn;
  SI("dbkey", k);
  STATUS(0);
}
NATIVE(Cfmopdb, ncfmopdb) { opendb(e, o, 0); }
NATIVE(Cfmopdc, ncfmopdc) { int c = GI("connkey"); if (!cnok(c)) STATUS(101); opendb(e, o, c); }
NATIVE(Cfmcldb, ncfmcldb) {
  DB(d);
  int st = d->mode != 1 && !d->cn ? save(d) : 0;         /* a connection posts only on cfmcmmt */
  clear(d);
  d->used = 0;
  STATUS(st);
}
NATIVE(Cfmpodb, ncfmpodb) { DB(d); STATUS(d->mode == 1 ? 5 : save(d)); }
NATIVE(Cfmrsdb, ncfmrsdb) { DB(d); STATUS(d->mode == 1 || !d->post ? 0 : load(d)); }

NATIVE(Cfmglen, ncfmglen) { DB(d); SI("deslen", d->desc.len); SI("doclen", d->doc.len); STATUS(0); }
NATIVE(Cfmgdba, ncfmgdba) {
  int y, m, dd;
  DB(d);
  ymd(d->cdate, &y, &m, &dd); SI("cyear", y); SI("cmonth", m); SI("cday", dd);
  ymd(d->mdate, &y, &m, &dd); SI("myear", y); SI("mmonth", m); SI("mday", dd);
  putbytes(e, GO("descBytes", "[B"), &d->desc);
  putbytes(e, GO("docBytes", "[B"), &d->doc);
  STATUS(0);
}
NATIVE(Cfmgdbd, ncfmgdbd) { DB(d); SI("cdate", d->cdate); SI("mdate", d->mdate); STATUS(0); }
static void dbtext(JNIEnv *e, jobject o, const char *f, int doc) {
  DB(d);
  Blob b;
  if (d->mode == 1) STATUS(5);
  b = jbytes(e, GO(f, "[B"));
  bset(doc ? &d->doc : &d->desc, b.b, b.len);
  free(b.b);
  d->mdate = now();
  STATUS(0);
}
NATIVE(Cfmddes, ncfmddes) { dbtext(e, o, "descBytes", 0); }
NATIVE(Cfmddoc, ncfmddoc) { dbtext(e, o, "docBytes", 1); }

static void create(JNIEnv *e, jobject o) {
  char *nm = GS("objnam");
  int st = 0;
  Cal c;
  Db *d = dbk(GI("dbkey"));
  Obj *ob;
  if (!d) st = 6;
  else if (d->mode == 1) st = 5;
  else if (!okname(nm)) st = 25;
  else if (find(d, nm)) st = 29;
  else if (GI("clazz") == 1 && !calof(GI("freq"), &c)) st = 17;
  if (st) { free(nm); STATUS(st); }
  upcase(nm);
  ob = calloc(1, sizeof *ob);
  ob->name = nm; ob->cls = GI("clazz"); ob->type = GI("type"); ob->freq = GI("freq");
  ob->basis = GI("basis"); ob->observ = GI("observ");
  ob->cdate = ob->mdate = d->mdate = now();
  d->o = realloc(d->o, (d->nobj + 1) * sizeof *d->o);
  d->o[d->nobj++] = ob;
  STATUS(0);
}
NATIVE(Cfmalob, ncfmalob) { create(e, o); }
NATIVE(Cfmnwob, ncfmnwob) { create(e, o); }
NATIVE(Cfmdlob, ncfmdlob) {
  int i;
  WOBJ(d, ob, "objnam");
  for (i = 0; d->o[i] != ob; i++) ;
  d->o[i] = d->o[--d->nobj];
  freeobj(ob);
  STATUS(0);
}
NATIVE(Cfmrnob, ncfmrnob) {
  char *to;
  int st = 0;
  WOBJ(d, ob, "srcnam");
  to = GS("tarnam");
  if (!okname(to)) st = 25;
  else if (find(d, to)) st = 15;
  else { upcase(to); free(ob->name); ob->name = to; to = NULL; }
  free(to);
  STATUS(st);
}

static void rangeout(JNIEnv *e, jobject o, const Obj *ob) {
  int fy = -1, fp = -1, ly = -1, lp = -1;
  if (ob->cls == 1 && ob->n > 0) {
    yearperiod(ob->freq, ob->first, &fy, &fp);
    yearperiod(ob->freq, ob->first + ob->n - 1, &ly, &lp);
  } else if (ob->cls == 2 && ob->type == 2 && ob->n > 0) {   /* namelist: 1 .. number of names */
    char t[512], *s = cstr(&ob->c[0].v);
    const char *p = s;
    for (lp = 0; (p = token(p, t, sizeof t)); lp++) ;
    free(s);
    if (lp > 0) fy = ly = 0, fp = 1; else lp = -1;
  }
  SI("clazz", ob->cls); SI("type", ob->type); SI("freq", ob->freq);
  SI("fyear", fy); SI("fprd", fp); SI("lyear", ly); SI("lprd", lp);
}
NATIVE(Cfmosiz, ncfmosiz) { OBJ(d, ob, "objnam"); rangeout(e, o, ob); STATUS(0); }
NATIVE(Cfmgnam, ncfmgnam) {
  Blob b;
  OBJ(d, ob, "objnam");
  b.len = (int) strlen(ob->name); b.b = (unsigned char *) ob->name;
  SS("basnam", &b);
  STATUS(0);
}
NATIVE(Cfmdlen, ncfmdlen) { OBJ(d, ob, "objnam"); SI("deslen", ob->desc.len); SI("doclen", ob->doc.len); STATUS(0); }
NATIVE(Cfmwhat, ncfmwhat) {
  int y, m, dd;
  OBJ(d, ob, "objnam");
  rangeout(e, o, ob);
  SI("basis", ob->basis); SI("observ", ob->observ);
  ymd(ob->cdate, &y, &m, &dd); SI("cyear", y); SI("cmonth", m); SI("cday", dd);
  ymd(ob->mdate, &y, &m, &dd); SI("myear", y); SI("mmonth", m); SI("mday", dd);
  putbytes(e, GO("descBytes", "[B"), &ob->desc);
  putbytes(e, GO("docBytes", "[B"), &ob->doc);
  STATUS(0);
}
NATIVE(Cfmgdat, ncfmgdat) { OBJ(d, ob, "objnam"); SI("cdate", ob->cdate); SI("mdate", ob->mdate); STATUS(0); }

static void objtext(JNIEnv *e, jobject o, const char *f, int which) {
  Blob b;
  WOBJ(d, ob, "objnam");
  b = jbytes(e, GO(f, "[B"));
  bset(which == 0 ? &ob->desc : which == 1 ? &ob->doc : &ob->assoc, b.b, b.len);
  free(b.b);
  STATUS(0);
}
NATIVE(Cfmsdes, ncfmsdes) { objtext(e, o, "descBytes", 0); }
NATIVE(Cfmsdoc, ncfmsdoc) { objtext(e, o, "docBytes", 1); }
NATIVE(Cfmsaso, ncfmsaso) { objtext(e, o, "assoc", 2); }
NATIVE(Cfmlaso, ncfmlaso) { OBJ(d, ob, "objnam"); SI("asolen", ob->assoc.len); STATUS(0); }
NATIVE(Cfmgtaso, ncfmgtaso) { OBJ(d, ob, "objnam"); SS("assoc", &ob->assoc); SI("outlen", ob->assoc.len); STATUS(0); }
NATIVE(Cfmsali, ncfmsali) {
  char *list, t[512];
  const char *p;
  int st = 0;
  WOBJ(d, ob, "objnam");
  p = list = GS("aliass");
  while (!st && (p = token(p, t, sizeof t))) {
    Obj *other = find(d, t);
    st = !okname(t) ? 25 : other && other != ob ? 29 : 0;
  }
  if (!st) { upcase(list); bset(&ob->ali, list, (int) strlen(list)); }
  free(list);
  STATUS(st);
}
NATIVE(Cfmlali, ncfmlali) { OBJ(d, ob, "objnam"); SI("alilen", ob->ali.len); STATUS(0); }
NATIVE(Cfmgtali, ncfmgtali) { OBJ(d, ob, "objnam"); SS("aliass", &ob->ali); SI("outlen", ob->ali.len); STATUS(0); }

NATIVE(Cfmsbas, ncfmsbas) {
  WOBJ(d, ob, "objnam");
  if (ob->cls != 1) STATUS(26);
  if (ob->type != 1 && ob->type != 5) STATUS(16);
  ob->basis = GI("basis");
  STATUS(0);
}
NATIVE(Cfmsobs, ncfmsobs) {
  WOBJ(d, ob, "objnam");
  if (ob->cls != 1) STATUS(26);
  if (ob->type != 1 && ob->type != 5) STATUS(16);
  ob->observ = GI("observ");
  STATUS(0);
}

/* attributes: type 1 float, 5 double, 2/4 string bytes, 3 boolean, any other a date code */
static Att *attr(Obj *ob, const char *nm) {
  int i;
  for (i = 0; i < ob->natt; i++) if (!strcasecmp(ob->att[i].name, nm)) return &ob->att[i];
  return NULL;
}
NATIVE(Cfmsatt, ncfmsatt) {
  int typ = GI("atttyp"), iv = GI("intval");
  float fv = (*e)->GetFloatField(e, o, FID("floatval", "F"));
  double dv = (*e)->GetDoubleField(e, o, FID("doubleval", "D"));
  char *nm;
  Att *a;
  Blob b;
  WOBJ(d, ob, "objnam");
  nm = GS("attnam");
  if (!(a = attr(ob, nm))) {
    ob->att = realloc(ob->att, (ob->natt + 1) * sizeof *ob->att);
    a = &ob->att[ob->natt++];
    memset(a, 0, sizeof *a);
    upcase(nm); a->name = nm; nm = NULL;
  }
  free(nm);
  a->typ = typ;
  if (typ == 2 || typ == 4) { b = jbytes(e, GO("strvalBytes", "[B")); bset(&a->v, b.b, b.len); free(b.b); }
  else if (typ == 1) bset(&a->v, &fv, sizeof fv);
  else if (typ == 5) bset(&a->v, &dv, sizeof dv);
  else bset(&a->v, &iv, sizeof iv);
  STATUS(0);
}
static Att *gattr(JNIEnv *e, jobject o, Obj *ob) {       /* the attribute asked for, or NULL */
  char *nm = GS("attnam");
  int typ = GI("atttyp");
  Att *a = attr(ob, nm);
  free(nm);
  if (a && a->typ != typ && !(typ == 6 && a->typ > 5)) a = NULL;
  return a;
}
NATIVE(Cfmlatt, ncfmlatt) {
  Att *a;
  OBJ(d, ob, "objnam");
  if (!(a = gattr(e, o, ob))) STATUS(44);
  SI("attlen", a->v.len);
  STATUS(0);
}
NATIVE(Cfmgtatt, ncfmgtatt) {
  Att *a;
  OBJ(d, ob, "objnam");
  if (!(a = gattr(e, o, ob))) STATUS(44);
  SI("atttyp", a->typ);
  if (a->typ == 2 || a->typ == 4) { putbytes(e, GO("strvalBytes", "[B"), &a->v); SI("outlen", a->v.len); }
  else if (a->typ == 1) (*e)->SetFloatField(e, o, FID("floatval", "F"), *(float *) a->v.b);
  else if (a->typ == 5) (*e)->SetDoubleField(e, o, FID("doubleval", "D"), *(double *) a->v.b);
  else SI("intval", *(int *) a->v.b);
  STATUS(0);
}

/* ranges: k is 'F' float[], 'D' double[], 'B' boolean int[], 'T' date int[] */
static int typeok(int t, char k) {
  switch (k) {
    case 'F': return t == 1;
    case 'D': return t == 5;
    case 'B': return t == 3;
    case 'S': return t == 2 || t == 4;
    case 'N': return t == 2;
    default: return t > 5 && t != 7;
  }
}
static void range(JNIEnv *e, jobject o, int *rg) { (*e)->GetIntArrayRegion(e, GO("range", "[I"), 0, 3, rg); }
static void wrange(JNIEnv *e, jobject o, char k) {
  int rg[3], n, i, sz = k == 'D' ? 8 : 4;
  jarray va;
  char *buf;
  WOBJ(d, ob, "objnam");
  if (!typeok(ob->type, k)) STATUS(16);
  range(e, o, rg);
  va = GO("valary", k == 'F' ? "[F" : k == 'D' ? "[D" : "[I");
  n = va ? (*e)->GetArrayLength(e, va) : 0;
  if (ob->cls == 1 && (rg[2] < rg[1] || rg[2] - rg[1] + 1 != n)) STATUS(14);
  if (ob->cls != 1 && n < 1) STATUS(10);
  buf = malloc(n * sz);
  if (k == 'F') (*e)->GetFloatArrayRegion(e, va, 0, n, (jfloat *) buf);
  else if (k == 'D') (*e)->GetDoubleArrayRegion(e, va, 0, n, (jdouble *) buf);
  else (*e)->GetIntArrayRegion(e, va, 0, n, (jint *) buf);
  if (ob->cls == 1) { cell(ob, rg[1]); cell(ob, rg[2]); } else n = 1;
  for (i = 0; i < n; i++) bset(&cell(ob, rg[1] + i)->v, buf + i * sz, sz);
  free(buf);
  STATUS(0);
}
static void rrange(JNIEnv *e, jobject o, char k) {
  static const int ndi[] = { 0x7F000018, 0x7FFFFFFF, -1 };  /* float, date, boolean ND */
  static const long long ndd = 0x47E0000300000000LL;         /* double ND */
  int rg[3], n, i, sz = k == 'D' ? 8 : 4;
  jarray va;
  char *buf;
  OBJ(d, ob, "objnam");
  if (!typeok(ob->type, k)) STATUS(16);
  range(e, o, rg);
  va = GO("valary", k == 'F' ? "[F" : k == 'D' ? "[D" : "[I");
  n = (*e)->GetArrayLength(e, va);
  buf = malloc(n * sz + 1);
  for (i = 0; i < n; i++) {
    Cell *c = get(ob, rg[1] + i);
    memcpy(buf + i * sz, c ? (void *) c->v.b : k == 'D' ? (void *) &ndd : (void *) &ndi[k == 'F' ? 0 : k == 'T' ? 1 : 2], sz);
  }
  if (k == 'F') (*e)->SetFloatArrayRegion(e, va, 0, n, (jfloat *) buf);
  else if (k == 'D') (*e)->SetDoubleArrayRegion(e, va, 0, n, (jdouble *) buf);
  else (*e)->SetIntArrayRegion(e, va, 0, n, (jint *) buf);
  free(buf);
  STATUS(0);
}
NATIVE(Cfmwrng, ncfmwrng) { wrange(e, o, 'F'); }
NATIVE(Cfmwrmt, ncfmwrmt) { wrange(e, o, 'F'); }
NATIVE(FloatCfmwrng, ncfmwrng) { wrange(e, o, 'F'); }
NATIVE(FloatCfmwrmt, ncfmwrmt) { wrange(e, o, 'F'); }
NATIVE(DoubleCfmwrng, ncfmwrng) { wrange(e, o, 'D'); }
NATIVE(DoubleCfmwrmt, ncfmwrmt) { wrange(e, o, 'D'); }
NATIVE(BooleanCfmwrng, ncfmwrng) { wrange(e, o, 'B'); }
NATIVE(BooleanCfmwrmt, ncfmwrmt) { wrange(e, o, 'B'); }
NATIVE(DateCfmwrng, ncfmwrng) { wrange(e, o, 'T'); }
NATIVE(DateCfmwrmt, ncfmwrmt) { wrange(e, o, 'T'); }
NATIVE(FloatCfmrrng, nfloatcfmrrng) { rrange(e, o, 'F'); }
NATIVE(DoubleCfmrrng, ndoublecfmrrng) { rrange(e, o, 'D'); }
NATIVE(BooleanCfmrrng, nbooleancfmrrng) { rrange(e, o, 'B'); }
NATIVE(DateCfmrrng, ndatecfmrrng) { rrange(e, o, 'T'); }

/* strings: one value per cell with its missing code (0 value, 1 NC, 2 NA, 3 ND) */
NATIVE(Cfmwstr, ncfmwstr) {
  int rg[3], i;
  Blob b;
  WOBJ(d, ob, "objnam");
  if (!typeok(ob->type, 'S')) STATUS(16);
  range(e, o, rg);
  if (ob->cls != 1) rg[2] = rg[1];
  b = jbytes(e, GO("strvalBytes", "[B"));
  for (i = rg[1]; i <= rg[2]; i++) { Cell *c = cell(ob, i); bset(&c->v, b.b, b.len); c->miss = GI("ismiss"); }
  free(b.b);
  STATUS(0);
}
NATIVE(Cfmwsts, ncfmwsts) {
  int rg[3], i, n, miss;
  jobjectArray sa;
  jintArray ma;
  Blob b;
  Db *d = dbk(GI("dbkeyWrite"));
  Obj *ob;
  char *nm = GS("objnam");
  ob = d ? find(d, nm) : NULL;
  free(nm);
  if (!d) STATUS(6);
  if (!ob) STATUS(13);
  if (d->mode == 1) STATUS(5);
  if (!typeok(ob->type, 'S')) STATUS(16);
  range(e, o, rg);
  sa = GO("straryBytes", "[[B"); ma = GO("misary", "[I");
  n = (*e)->GetArrayLength(e, sa);
  if (rg[2] - rg[1] + 1 != n || (*e)->GetArrayLength(e, ma) != n) STATUS(14);
  ob->mdate = d->mdate = now();
  if (ob->cls == 1 && n) { cell(ob, rg[1]); cell(ob, rg[2]); }
  for (i = 0; i < n; i++) {
    Cell *c = cell(ob, rg[1] + i);
    (*e)->GetIntArrayRegion(e, ma, i, 1, &miss);
    b = jbytes(e, (*e)->GetObjectArrayElement(e, sa, i));
    bset(&c->v, b.b, b.len); c->miss = miss;
    free(b.b);
  }
  STATUS(0);
}
NATIVE(Cfmgtstr, ncfmgtstr) {
  int rg[3];
  Cell *c;
  OBJ(d, ob, "objnam");
  if (!typeok(ob->type, 'S')) STATUS(16);
  range(e, o, rg);
  c = get(ob, rg[1]);
  SI("ismiss", c ? c->miss : 3);
  SI("outlen", c ? c->v.len : 0);
  if (c) putbytes(e, GO("strvalBytes", "[B"), &c->v);
  STATUS(0);
}
NATIVE(Cfmlsts, ncfmlsts) {
  int rg[3], i, n, len;
  jintArray la;
  OBJ(d, ob, "objnam");
  if (!typeok(ob->type, 'S')) STATUS(16);
  range(e, o, rg);
  la = GO("lenary", "[I");
  n = (*e)->GetArrayLength(e, la);
  for (i = 0; i < n; i++) {
    Cell *c = get(ob, rg[1] + i);
    len = c ? c->v.len : 0;
    (*e)->SetIntArrayRegion(e, la, i, 1, &len);
  }
  STATUS(0);
}
NATIVE(Cfmgtsts, ncfmgtsts) {
  int rg[3], i, n, in, v, st = 0;
  jobjectArray sa;
  jintArray ma, oa, ia;
  OBJ(d, ob, "objnam");
  if (!typeok(ob->type, 'S')) STATUS(16);
  range(e, o, rg);
  sa = GO("straryBytes", "[[B"); ma = GO("misary", "[I"); oa = GO("outlen", "[I"); ia = GO("inlen", "[I");
  n = (*e)->GetArrayLength(e, sa);
  for (i = 0; i < n; i++) {
    Cell *c = get(ob, rg[1] + i);
    (*e)->GetIntArrayRegion(e, ia, i, 1, &in);
    v = c ? c->miss : 3; (*e)->SetIntArrayRegion(e, ma, i, 1, &v);
    v = c ? c->v.len : 0; (*e)->SetIntArrayRegion(e, oa, i, 1, &v);
    if (c) putbytes(e, (*e)->GetObjectArrayElement(e, sa, i), &c->v);
    if (v > in) st = 18;                                 /* truncated: the caller asks again */
  }
  STATUS(st);
}
NATIVE(Cfmwtnl, ncfmwtnl) {
  char *s;
  WOBJ(d, ob, "objnam");
  if (!typeok(ob->type, 'N')) STATUS(16);
  if (GI("index") != -1) STATUS(33);
  s = GS("strval");
  upcase(s);
  bset(&cell(ob, 0)->v, s, (int) strlen(s));
  free(s);
  STATUS(0);
}
NATIVE(Cfmnlen, ncfmnlen) {
  Cell *c;
  OBJ(d, ob, "objnam");
  if (!typeok(ob->type, 'N')) STATUS(16);
  c = get(ob, 0);
  SI("length", c ? c->v.len : 0);
  STATUS(0);
}
NATIVE(Cfmgtnl, ncfmgtnl) {
  Blob none = { 0, NULL };
  Cell *c;
  OBJ(d, ob, "objnam");
  if (!typeok(ob->type, 'N')) STATUS(16);
  c = get(ob, 0);
  SS("strval", c ? &c->v : &none);
  SI("outlen", c ? c->v.len : 0);
  STATUS(0);
}

/* wildcard walk: names in ascending order; ? matches any run, ^ any one character, \ escapes */
static int wmatch(const char *p, const char *s) {
  for (; *p; p++, s++) {
    if (*p == '?') { do if (wmatch(p + 1, s)) return 1; while (*s++); return 0; }
    if (*p == '^') { if (!*s) return 0; continue; }
    if (*p == '\\' && p[1]) p++;
    if (toupper((unsigned char) *p) != toupper((unsigned char) *s)) return 0;
  }
  return !*s;
}
NATIVE(Cfminwc, ncfminwc) {
  char *w;
  DB(d);
  w = GS("wilnam");
  snprintf(d->wild, sizeof d->wild, "%s", w);
  free(w);
  d->wlast[0] = 0; d->winit = 1;
  STATUS(0);
}
NATIVE(Cfmnxwc, ncfmnxwc) {
  Obj *best = NULL;
  Blob b;
  int i;
  DB(d);
  if (!d->winit) STATUS(34);
  for (i = 0; i < d->nobj; i++) {
    Obj *ob = d->o[i];
    if (strcmp(ob->name, d->wlast) > 0 && (!best || strcmp(ob->name, best->name) < 0) && wmatch(d->wild, ob->name))
      best = ob;
  }
  if (!best) STATUS(13);
  snprintf(d->wlast, sizeof d->wlast, "%s", best->name);
  b.len = (int) strlen(best->name); b.b = (unsigned char *) best->name;
  SS("objnam", &b); SI("clazz", best->cls); SI("type", best->type); SI("freq", best->freq);
  STATUS(0);
}

/* connections to this machine, their work databases, commit, abort and remote evaluation */
NATIVE(Cfmopcn, ncfmopcn) {
  char *h = GS("hostname");
  int c, here = !strcasecmp(h, "localhost") || !strcmp(h, "127.0.0.1");
  free(h);
  if (!here) STATUS(59);                                 /* "could not connect to host" */
  for (c = 1; c < MAXCN && cnopen[c]; c++) ;
  if (c == MAXCN) STATUS(64);
  cnopen[c] = 1;
  SI("connkey", c);
  STATUS(0);
}
NATIVE(Cfmoprc, ncfmoprc) {                              /* the work database: no file */
  int c = GI("connkey"), k;
  if (!cnok(c)) STATUS(101);
  for (k = 0; k < MAXDB && db[k].used; k++) ;
  if (k == MAXDB) STATUS(89);
  db[k].used = 1; db[k].mode = 4; db[k].winit = 0; db[k].cn = c; db[k].path[0] = 0;
  db[k].cdate = db[k].mdate = now();
  SI("dbkey", k);
  STATUS(0);
}
static int each(int c, int post) {                       /* posts or restores c's databases */
  int k, st = 0;
  if (!cnok(c)) return 101;
  for (k = 0; k < MAXDB && !st; k++)
    if (db[k].used && db[k].cn == c && db[k].mode != 1 && db[k].path[0]) st = post ? save(&db[k]) : load(&db[k]);
  return st;
}
NATIVE(Cfmcmmt, ncfmcmmt) { STATUS(each(GI("connkey"), 1)); }
NATIVE(Cfmabrt, ncfmabrt) { STATUS(each(GI("connkey"), 0)); }
NATIVE(Cfmclcn, ncfmclcn) {
  int c = GI("connkey"), k;
  if (!cnok(c)) STATUS(101);
  for (k = 0; k < MAXDB; k++) if (db[k].used && db[k].cn == c) { clear(&db[k]); db[k].used = 0; }
  cnopen[c] = 0;
  STATUS(0);
}
/* expr is the name of an object in dbkey's connection's databases, or a number; the result is
   written to wdbkey as objnam */
NATIVE(Cfmrmev, ncfmrmev) {
  Db *w = dbk(GI("dbkey")), *r = dbk(GI("wdbkey"));
  char *x = GS("expr"), *end = x;
  double v = 0;
  Obj *src = NULL, *ob;
  int k;
  if (!w || !w->cn || !r) { free(x); STATUS(6); }
  for (k = 0; k < MAXDB && !src; k++) if (db[k].used && db[k].cn == w->cn) src = find(&db[k], x);
  if (!src) v = strtod(x, &end);
  if (!src && (end == x || *end)) {
    snprintf(errtxt, sizeof errtxt, "the stand-in cannot evaluate %s", x);
    free(x);
    STATUS(513);
  }
  free(x);
  ob = src ? dupobj(src) : calloc(1, sizeof *ob);
  if (!src) { ob->cls = 2; ob->type = 5; bset(&cell(ob, 0)->v, &v, sizeof v); }
  free(ob->name);
  ob->name = GS("objnam");
  upcase(ob->name);
  ob->cdate = ob->mdate = r->mdate = now();
  for (k = 0; k < r->nobj && strcasecmp(r->o[k]->name, ob->name); k++) ;
  if (k < r->nobj) freeobj(r->o[k]);
  else r->o = realloc(r->o, ++r->nobj * sizeof *r->o);
  r->o[k] = ob;
  STATUS(0);
}
NATIVE(Cfmferr, ncfmferr) { Blob b = { (int) strlen(errtxt), (unsigned char *) errtxt }; SS("errtxt", &b); STATUS(0); }

/* licence and version */
JNIEXPORT jint JNICALL Java_com_telsalio_cfm_Cfmini_ncfmini(JNIEnv *e, jclass c, jbyteArray lic, jint env) {
  return 55;                                             /* "Unauthorized product", always */
}
JNIEXPORT jstring JNICALL Java_com_telsalio_cfm_Cfmini_nGetVersion(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "2.3"); }
JNIEXPORT jstring JNICALL Java_com_telsalio_cfm_Cfmini_nGetRevision(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "stand-in"); }

/* everything else: plain "operation not supported" */
#define NSL(c, m) NATIVE(c, m) { STATUS(NOTSUP); }
NSL(Cfmasrt, ncfmasrt) NSL(Cfmbwdy, ncfmbwdy) NSL(Cfmcpob, ncfmcpob) NSL(Cfmdatp, ncfmdatp)
NSL(Cfmexpiration, ncfmexpiration) NSL(Cfmfame, ncfmfame) NSL(Cfmfdat, ncfmfdat) NSL(Cfmfdiv, ncfmfdiv)
NSL(Cfmfin, ncfmfin) NSL(Cfmgcid, ncfmgcid) NSL(Cfmgsln, ncfmgsln) NSL(Cfmidat, ncfmidat)
NSL(Cfmisbm, ncfmisbm) NSL(Cfmisdm, ncfmisdm) NSL(Cfmislp, ncfmislp) NSL(Cfmisnm, ncfmisnm)
NSL(Cfmispm, ncfmispm) NSL(Cfmissm, ncfmissm) NSL(Cfmldat, ncfmldat) NSL(Cfmlerr, ncfmlerr)
NSL(Cfmncnt, ncfmncnt) NSL(Cfmopre, ncfmopre) NSL(Cfmopwk, ncfmopwk) NSL(Cfmpack, ncfmpack) NSL(Cfmpfrq, ncfmpfrq)
NSL(Cfmpinm, ncfmpinm) NSL(Cfmpiny, ncfmpiny) NSL(Cfmrdfa, ncfmrdfa) NSL(Cfmrdfm, ncfmrdfm)
NSL(Cfmrini, ncfmrini) NSL(Cfmsbm, ncfmsbm) NSL(Cfmsdm, ncfmsdm)
NSL(Cfmsfis, ncfmsfis) NSL(Cfmsinp, ncfmsinp) NSL(Cfmsnm, ncfmsnm) NSL(Cfmspm, ncfmspm)
NSL(Cfmsrng, ncfmsrng) NSL(Cfmssln, ncfmssln) NSL(Cfmtdat, ncfmtdat) NSL(Cfmtody, ncfmtody)
NSL(Cfmver, ncfmver) NSL(Cfmwkdy, ncfmwkdy)

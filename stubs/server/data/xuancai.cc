{
  "status_code": 200,
  "data": {
    "count": 3,
    "list": [
      {
        "id": "1",
        "title": "星空 (在线)",
        "preview": "http://themes.example/previews/1.png",
        "video": "http://themes.example/videos/1.mp4",
        "answer": "http://themes.example/buttons/answer1.png",
        "refuse": "http://themes.example/buttons/refuse1.png",
        "portrait": "http://themes.example/portraits/1.png",
        "caller": "小明"
      },
      {
        "id": "2",
        "title": "海浪",
        "preview": "http://themes.example/previews/2.png",
        "video": "http://themes.example/videos/2.mp4",
        "answer": "http://themes.example/buttons/answer2.png",
        "refuse": "http://themes.example/buttons/refuse2.png",
        "portrait": "http://themes.example/portraits/2.png",
        "caller": "小红"
      },
      {
        "id": "3",
        "title": "极光",
        "preview": "http://themes.example/previews/3.png",
        "video": "http://themes.example/videos/3.mp4",
        "answer": "http://themes.example/buttons/answer3.png",
        "refuse": "http://themes.example/buttons/refuse3.png",
        "portrait": "http://themes.example/portraits/3.png",
        "caller": "小刚"
      }
    ]
  }
}